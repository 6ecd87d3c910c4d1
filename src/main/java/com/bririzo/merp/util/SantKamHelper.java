/*
 * Drives package and delivery-slip steps for one stock picking from an activity.
 * setNumberOfPackages shows a picker and writes a changed count to the picking record. It then
 * calls the data service's redjePackket with the picking id, which is handed the caller's
 * onSuccess. assignPackOperation asks WarehouseService to assign pack operations. loadPDF posts a
 * delivery-slip report download, and printPdf sends a PDF path to the system print service. The
 * update, the pack assignment and the download each show a progress dialog that their handler
 * hides.
 */
package com.bririzo.merp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.remote.WarehouseService;

import java.io.File;

import org.apache.http.Header;

public class SantKamHelper {
    private Activity mActivity;
    private StockPicking stockPicking;

    public SantKamHelper(Activity mActivity, StockPicking stockPicking) {
        this.mActivity = mActivity;
        this.stockPicking = stockPicking;
    }

    /**
     * The current count comes from the picking. The picker is limited to 1..100 and starts at that
     * count, or at 1 when the count is 0 or negative.
     */
    public void setNumberOfPackages(Runnable onSuccess) {
        int qty = stockPicking.getNumberOfPackages();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.qty_input, null);
        dialogBuilder.setView(dialogView);

        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.numberPicker);

        dialogBuilder.setTitle(mActivity.getString(R.string.format_location_with_lot,
                mActivity.getString(R.string.number_of_package), String.valueOf(qty)));

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(100);
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setValue(qty > 0 ? qty : 1);
        dialogBuilder.setPositiveButton(mActivity.getString(R.string.ok), (dialog, whichButton) -> {
            // OK writes the picked value only when it differs from the stored count. With a stored
            // 0 and the picker left at 1, the record is updated to 1 before redjePackket runs. An
            // unchanged value goes straight to redjePackket.
            if (qty != numberPicker.getValue()) {
                updateNumberOfPackages(onSuccess, numberPicker.getValue());
            } else {
                redjePackket(onSuccess);
            }
        });

        // Cancel only closes the dialog, so onSuccess is not run.
        dialogBuilder.setNegativeButton(mActivity.getString(R.string.cancel), (dialog, whichButton) -> {
        });

        // Continue keeps the stored count and proceeds to redjePackket without an update.
        dialogBuilder.setNeutralButton(mActivity.getString(R.string.continue_label), (dialog, whichButton) -> {
            redjePackket(onSuccess);
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void updateNumberOfPackages(Runnable onSuccess, int qty) {
        ErpRecord erpRecord = new ErpRecord();
        // The record holds only number_of_packages, so that is the one field passed to
        // updateModel.
        erpRecord.put("number_of_packages", qty);
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        ErpService.getInstance().getDataService().updateModel(erpRecord, stockPicking.getId(),
                "stock.picking", new JsonResponseHandler<ErpBooleanResponse>() {
                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        // redjePackket, and through it onSuccess, follows only from a successful
                        // update.
                        redjePackket(onSuccess);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    private void redjePackket(Runnable onSuccess) {
        // onSuccess::run adapts the caller's Runnable to the callback type redjePackket takes.
        ErpService.getInstance().getDataService().redjePackket(mActivity, stockPicking.getId(), onSuccess::run);
    }

    public void assignPackOperation(Runnable onSuccess) {
        ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        WarehouseService.shared().assignPackOperations(stockPicking.getId(), new JsonResponseHandler<ErpBaseResponse>() {
            @Override
            public void onSuccess(ErpBaseResponse responce) {
                onSuccess.run();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.hideDialog(progressDialog);
            }
        }, true);
    }

    private void loadPDF() {
        final ProgressDialog progressDialog = DialogUtil.showProgress(R.string.progress_loading, mActivity);
        RequestParams params = new RequestParams();
        params.put("token",  String.valueOf(System.currentTimeMillis()));
        // data is the form_data string filled with this picking's report path and the "qweb-pdf"
        // type. For id 42 the path is /report/pdf/stock.report_deliveryslip/42.
        params.put("data", mActivity.getString(R.string.form_data, "/report/pdf/stock.report_deliveryslip/" + stockPicking.getId().longValue(), "qweb-pdf"));
        String token = ErpService.getInstance().getToken();
        // Without a stored token, the request carries no csrf_token.
        if (token != null) {
            params.put("csrf_token", token);
        }
        // FileAsyncHttpResponseHandler writes the response body to a temporary file. Both of its
        // callbacks here only close the progress dialog.
        ErpService.getInstance().getDataService().postBaseRequest("/report/download", params,
                new FileAsyncHttpResponseHandler(mActivity) {
                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        DialogUtil.hideDialog(progressDialog);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                        DialogUtil.hideDialog(progressDialog);
                    }
                }, true);
    }

    private void printPdf(String path) {
        // The print job is named "Document" and uses default attributes, with PdfDocumentAdapter
        // supplying the file at path. Any exception while starting the job shows a short error
        // toast instead of propagating.
        PrintManager printManager = (PrintManager) mActivity.getSystemService(mActivity.PRINT_SERVICE);
        try {
            printManager.print("Document", new PdfDocumentAdapter(mActivity, path),
                    new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(mActivity, mActivity.getString(R.string.print_getting_error), Toast.LENGTH_SHORT).show();
        }
    }


}
