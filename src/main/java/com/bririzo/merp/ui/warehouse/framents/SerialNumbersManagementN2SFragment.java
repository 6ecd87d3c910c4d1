/*
 * Variant of SerialNumbersManagementFragment that hides the soft scan button and accepts barcodes
 * through two entry points. receiveScanResult sends a barcode to searchInData in confirm state and
 * to searchItems otherwise. When a background search is busy it shows a wait snackbar instead.
 * onScan always calls searchItems and checks only for an existing search task. The class
 * implements MerpEMDKHandle.HandleListener but never creates a MerpEMDKHandle itself.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.PackOperation;

import java.io.Serializable;
import java.util.List;

public class SerialNumbersManagementN2SFragment extends SerialNumbersManagementFragment implements MerpEMDKHandle.HandleListener {

    public static SerialNumbersManagementN2SFragment newInstance(List<ErpId> lotList,
                                                                  int inputOption,
                                                                  PackOperation operation, float totalQty) {
        SerialNumbersManagementN2SFragment fragment = new SerialNumbersManagementN2SFragment();
        Bundle args = new Bundle();
        args.putSerializable("SerialNumbersManagementFragment.ARG_LOT_LIST", (Serializable) lotList);
        args.putInt("SerialNumbersManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("SerialNumbersManagementFragment.ARG_OPERATION", operation);
        args.putFloat("SerialNumbersManagementFragment.ARG_TOTAL_QTY", totalQty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void receiveScanResult(final String barCode) {
        // A barcode that arrives while a search task exists is dropped.
        if (mSearchTask != null) {
            return;
        }

        if (!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConfirmState) {
                        searchInData(barCode);
                    } else {
                        searchItems(barCode);
                    }
                }
            });
        } else {
            // Unlike the other branch, the snackbar is built on the calling thread without being
            // posted to the UI thread.
            final Snackbar snackbar = Snackbar.make(mList,
                    R.string.wait_until_background_operation_will_complete,
                    Snackbar.LENGTH_LONG);

            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    protected void initSoftScanListener() {
        // The soft scan button is hidden because barcodes arrive through the scan callbacks.
        mScanButton.setVisibility(View.GONE);
    }

    @Override
    public void onScan(final String data) {
        // After this check the data always goes to searchItems, without checking confirm state or
        // the busy flag.
        if (mSearchTask != null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchItems(data);
            }
        });
    }

}
