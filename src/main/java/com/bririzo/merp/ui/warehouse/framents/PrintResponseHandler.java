/*
 * Carries a fragment, a record and a progress dialog into an ERP response callback. On success it
 * asks the fragment to print the record's id, and on either failure callback it closes the dialog.
 * It relies on HandlingUnitsFragment.print being package-private, which lets this handler in the
 * same package reach it.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.app.ProgressDialog;

import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.remote.dto.response.ErpNewRecordResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.DialogUtil;

import org.apache.http.Header;

class PrintResponseHandler extends JsonResponseHandler<ErpNewRecordResponse> {

    final HandlingUnitsFragment fragment;
    final ErpRecord record;
    final ProgressDialog dialog;

    PrintResponseHandler(final HandlingUnitsFragment fragment, final ErpRecord record, final ProgressDialog dialog) {
        this.fragment = fragment;
        this.record = record;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(ErpNewRecordResponse response) {
        // Only the two failure callbacks close the dialog; this success path does not.
        fragment.print(record.getId());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
        DialogUtil.hideDialog(dialog);
    }

    @Override
    public void onFail(final ErpBaseResponse response) {
       DialogUtil.hideDialog(dialog);
    }
}
