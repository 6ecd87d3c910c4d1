/*
 * Read-only dialog showing a manufacturing order passed as a serialized argument: product value,
 * start date, state, priority, company and component status. onCreateDialog inflates the layout,
 * binds the text views and fills them from the order when arguments exist. The only button is OK,
 * which just closes the dialog.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.util.ErpFieldType;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;
import com.bririzo.merp.util.ValueHelper;

public class MODetailsDialog extends DialogFragment {

    private static final String ARG_MO_ORDER = "ARG_MO_ORDER";
    private TextView bom;
    private TextView startDate;
    private TextView state;
    private TextView priority;
    private TextView company;
    private TextView componentStatus;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {});

        View view = requireActivity().getLayoutInflater().inflate(R.layout.mo_details_dialog,null);
        // The tv_bom view is filled with the order's product value in fillData.
        bom = view.findViewById(R.id.tv_bom);
        startDate = view.findViewById(R.id.tv_start);
        state = view.findViewById(R.id.tv_state);
        priority = view.findViewById(R.id.tv_priority);
        company = view.findViewById(R.id.tv_company);
        componentStatus = view.findViewById(R.id.tv_component_status);
        builder.setView(view);

        // Without arguments or an order, the views keep their layout defaults.
        if(getArguments() != null) {
            fillData((MrpProducation) getArguments().getSerializable(ARG_MO_ORDER));
        }
        return builder.create();
    }

    private void fillData(MrpProducation order) {
        if(order != null) {
            bom.setText(order.getProductId().getValue());
            // The start date is shown as a date-time in the session's time zone, so an ErpService
            // session must exist.
            startDate.setText(
                    ValueHelper.applyDateTimeTranslation(requireContext(),order.get(MrpProducation.getDateStartField()),
                            ErpFieldType.DATE_TIME,
                            ErpService.getInstance().getSession().getTimeZone()).toString());
            state.setText(order.getState().getOriginalResource());
            // Any priority other than NORMAL's value is shown as URGENT. getPriority() must be
            // non-null, or equals throws. The label is the enum's toString, not a string resource.
            String priorityStr = order.getPriority().equals(MrpProducation.MRPPriority.NORMAL.getValue()) ? MrpProducation.MRPPriority.NORMAL.toString() : MrpProducation.MRPPriority.URGENT.toString();
            priority.setText(priorityStr);
            company.setText(order.getCompany().getValue());
            componentStatus.setText(order.getComponentsStatus());
        }
    }

    /**
     * The order is kept in the arguments, so it is restored with the dialog when the fragment is
     * recreated.
     */
    public static MODetailsDialog newInstance(MrpProducation order) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MO_ORDER, order);

        MODetailsDialog dialog = new MODetailsDialog();
        dialog.setArguments(args);
        return dialog;
    }
}
