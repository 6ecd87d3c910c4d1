/*
 * Lets the user pick a printer for one print job and afterwards put back their previous default.
 * onLongClick first loads the current user to learn the default printer and then shows a picker.
 * Choosing a printer writes it to the user's printnode_printer field on the server and then runs
 * the caller's print action. That action receives a Runnable which restores the earlier default
 * when run. When the feature is off in preferences, a snackbar is shown instead. Every server call
 * shows a progress dialog that its onFinish hides.
 */
package com.bririzo.merp.util;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.function.Consumer;
import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.remote.dto.response.model.User;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.util.FieldsProvider;

import java.util.Collections;
import java.util.List;

public class PrintUtils {

    /**
     * The argument is a Runnable that restores the previous default printer. The returned Runnable
     * runs after the chosen printer has been saved, and it decides if and when the restore
     * happens.
     */
    public interface PrintActionCallback {
        Runnable printAction(Runnable dataSource);
    }

    private ErpBaseActivity mActivity;

    public PrintUtils(ErpBaseActivity activity){
        this.mActivity = activity;
    }

    public void onLongClick(PrintActionCallback action) {
        if (ErpPreference.printNodeEnabled(mActivity)) {

            // The default printer is loaded before the picker opens, so the restore closure
            // captures the old value before the user's choice overwrites it on the server.
            loadUser(defPrinterId -> showChoosePrinterDialog(action.printAction(() -> restoreDefPrinter(defPrinterId))));

        } else {
            showSnackBar();
        }
    }

    private void loadUser(Consumer<ErpIdPair> defPrinterConsumer) {
        ProgressDialog pd = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        Integer id = ErpService.getInstance().getSession().getUserId();
        // getUserId is unboxed here, so a null user id throws NullPointerException.
        List<ErpId> ids = Collections.singletonList((new ErpId((long) id)));
        String[] fields = User.getFields();

        ErpService.getInstance().getDataService().loadModelData("res.users",
                ids, User.fields(fields), new JsonResponseHandler<FormDataResponse>() {
                    // Only the first record of the response is read. The consumer is called only
                    // from onSuccess, so if the load fails nothing happens beyond the dialog
                    // closing.
                    @Override
                    public void onSuccess(FormDataResponse result) {
                        User user = new User(result.getResult().get(0));
                        defPrinterConsumer.accept(user.getDefaultPrinter());

                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(pd);
                    }
                });
    }

    public void showChoosePrinterDialog(Runnable action) {
        // The two-list picker (printers and workstations) is used only when FieldsProvider reports
        // a name field on the workstation model. Otherwise a single printer picker is shown.
        if (FieldsProvider.getInstance().isContainsField("printnode.workstation", "name")) {
            ModelPickerDialogFragment.TwoModelPickerParams params = new ModelPickerDialogFragment.TwoModelPickerParams("printnode.printer", "printnode.workstation",
                    mActivity.getString(R.string.printers),
                    mActivity.getString(R.string.workstations));

            ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance(params);
            dialog.setMultiModelListener((model, aBoolean) -> {
                // true means a printer was picked, so it is saved to the user and then the print
                // action runs. false means a workstation was picked; it is only stored in local
                // preferences and shown in a toast, and the print action does not run.
                if (aBoolean) {
                    updateUserPrinter(model.getKey(), action);
                } else {
                    ErpPreference.setDefaultWorkstation(mActivity, model);
                    Toast.makeText(mActivity, mActivity.getString(R.string.workstation_applied_message_format,
                            model.getValue()), Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show(mActivity.getSupportFragmentManager(), "Dialog");

        } else {
            ModelPickerDialogFragment dialog = ModelPickerDialogFragment.newInstance("printnode.printer");
            dialog.setSinglePickerListener(value -> updateUserPrinter(value.getId(), action));
            dialog.show(mActivity.getSupportFragmentManager(), "Dialog");
        }
    }

    public void restoreDefPrinter(ErpIdPair printerIdPair) {
        if (printerIdPair != null) {
            // When there was no previous default, Boolean.FALSE is written in place of a printer
            // id. In both cases the follow-up only logs.
            updateUserPrinter(printerIdPair.getKey(), () -> Logger.d("DEFAULT_PRINTER", "RESTORED"));
        } else {
            updateUserPrinter(Boolean.FALSE, () -> Logger.d("DEFAULT_PRINTER", "RESTORED"));
        }
    }

    /**
     * The key is a printer id, or Boolean.FALSE when restoring an empty default. The runnable runs
     * only on success, while the progress dialog is hidden in onFinish either way.
     */
    private void updateUserPrinter(Object key, Runnable runnable) {
        ProgressDialog pd = DialogUtil.showProgress(R.string.progress_loading, mActivity);

        Long id = (long) ErpService.getInstance().getSession().getUserId();
        ErpRecord erpRecord = new ErpRecord();
        erpRecord.put("printnode_printer", key);

        ErpService.getInstance().getDataService().updateModel(erpRecord, ErpId.erpIdWithData(id),
                "res.users", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse result) {
                        Logger.d("DEFAULT_PRINTER", "UPDATED");
                        runnable.run();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(pd);
                    }
                });
    }

    private void showSnackBar() {
        Snackbar snackbar = Snackbar.make(mActivity.getWindow().getDecorView().findViewById(android.R.id.content),
                Html.fromHtml(mActivity.getString(R.string.toast_install_printnode_to_select_printer)), Snackbar.LENGTH_INDEFINITE);

        // The 5000 ms duration replaces the LENGTH_INDEFINITE given to make(), and the OK action
        // only logs.
        snackbar.setDuration(5000).setTextColor(Color.WHITE)
                    .setAction(R.string.ok, view -> Logger.d("mERP", "ok action on confirm"));

        TextView tvSB = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        tvSB.setMaxLines(5);
        // The message is HTML from a string resource, and LinkMovementMethod makes any links in it
        // tappable. Up to five lines are shown.
        tvSB.setMovementMethod(LinkMovementMethod.getInstance());
        snackbar.show();
    }

}
