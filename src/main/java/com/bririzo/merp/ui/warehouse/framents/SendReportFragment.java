/*
 * Shows a full-screen dialog where the user adds a comment to a report message and sends it
 * through SendReportPresenter. newInstance packs the model, record id and message into the
 * arguments. onCreate builds the presenter from the order-recheck settings, and initFields reads
 * the arguments, gives the message to the presenter and wires the send button. The button passes
 * the model, record id, presenter message view and comment to the presenter, together with a
 * finish callback that notifies the dismiss listener and closes the dialog. The presenter must
 * exist before initFields runs, and onCreate running before onCreateView ensures this.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.SendReportView;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.presenters.SendReportPresenter;
import com.bririzo.merp.ui.warehouse.util.OrderRecheckSettings;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings;

public class SendReportFragment extends DialogFragment implements SendReportView {
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_MODEL = "ARG_MODEL";
    private static final String ARG_RECORD_ID = "ARG_RECORD_ID";

    private SendReportPresenter mPresenter;
    private String mModel;
    private ErpId mRecordId;
    private Dialog dialog;
    private OnDismissListener mListener;

    private ProgressDialog progressDialog;

    interface OnDismissListener {
        void onDismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are read for the ORDER_RECHECK zone. The presenter later uses them in
        // isBlindRecheck, which decides whether the title and message are shown.
        OrderRecheckSettings settings = WHTransferSettings.getInstance(requireContext(),
                StockPickingZone.ORDER_RECHECK).getOrderRecheckSettings(requireContext());

        this.mPresenter = new SendReportPresenter(this, settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_report, container, false);
        initFields(view);
        // getDialog is null when the fragment is not shown as a dialog, and then both window
        // adjustments are skipped.
        dialog = getDialog();
        if (dialog != null) {
            // ADJUST_PAN moves the window so the comment field stays visible above the soft
            // keyboard, instead of resizing the layout.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            // Stretches the dialog window to fill the screen each time the fragment starts.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Returns this so the call can be chained after newInstance. The listener is only held in a
     * field.
     */
    public SendReportFragment setOnDismissListener(OnDismissListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void showLoading() {
        // Keeps a single progress dialog. The first call creates and shows it through
        // DialogUtil.showProgress, and later calls show the same instance again.
        if (progressDialog != null) {
            DialogUtil.showDialog(progressDialog);
        } else {
            progressDialog = DialogUtil.showProgress(R.string.progress_loading);
        }
    }

    @Override
    public void hideLoading() {
        // If showLoading was never called there is no dialog, so there is nothing to hide.
        if (progressDialog != null) {
            DialogUtil.hideDialog(progressDialog);
        }
    }

    private void initFields(View rootView) {
        TextView tvMessage = rootView.findViewById(R.id.tv_report_message);
        TextView tvTitle = rootView.findViewById(R.id.tv_result_title);
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        EditText etComment = rootView.findViewById(R.id.et_report_comment);
        Button btnSendReport = rootView.findViewById(R.id.btn_send_report);

        Bundle args = getArguments();
        if (args != null) {
            // The message is saved in the presenter only when present. When it is missing, the
            // TextView keeps the text from its layout.
            if (args.getString(ARG_MESSAGE) != null) {
                String message = args.getString(ARG_MESSAGE);
                mPresenter.saveMessage(message);
                tvMessage.setText(message);
            }
            Object recordId = args.getSerializable(ARG_RECORD_ID);
            // The instanceof check keeps a null or non-ErpId value from being cast, and mRecordId
            // then stays null.
            if (recordId instanceof ErpId) mRecordId = (ErpId) recordId;
            mModel = args.getString(ARG_MODEL);
        }

        // In blind recheck mode the title and the message are both hidden, so the user writes a
        // comment without seeing the result text.
        tvTitle.setVisibility(mPresenter.isBlindRecheck() ? View.GONE: View.VISIBLE);
        tvMessage.setVisibility(mPresenter.isBlindRecheck()? View.GONE: View.VISIBLE);
        // The comment text is read when the button is tapped, not when the view is built.
        btnSendReport.setOnClickListener(v ->
                onClickValidateBtn(mPresenter.getOdooVersionMessageView(), etComment.getText().toString(), () -> {
                    // The listener is called only if setOnDismissListener was called; it is not
                    // kept when the fragment is recreated.
                    if (mListener != null) mListener.onDismiss();
                    dismiss();
                })
        );
    }

    private void onClickValidateBtn(String messageView, String comment, Runnable finish) {
        // The analytics event is logged before the presenter is called, so it fires on every tap
        // whatever the outcome of sending.
        Events.eventOrderRecheck("send_report_dialog_confirm");
        mPresenter.onClickValidateBtn(mModel, mRecordId, messageView, comment, finish);
    }

    public static SendReportFragment newInstance(String model, ErpId recordId, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_MODEL, model);
        args.putSerializable(ARG_RECORD_ID, recordId);
        SendReportFragment fragment = new SendReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
