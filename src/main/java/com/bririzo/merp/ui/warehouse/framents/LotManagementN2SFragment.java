/*
 * A lot-management screen that hides the on-screen scan button and takes codes through two paths:
 * the parent's receiveScanResult hook, which leads to lot verification, and the EMDK onScan
 * callback, which leads to item search.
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

public class LotManagementN2SFragment extends LotManagementFragment implements MerpEMDKHandle.HandleListener{
    public static LotManagementN2SFragment newInstance(List<ErpId> lots, int inputOption, PackOperation operation) {
        LotManagementN2SFragment fragment = new LotManagementN2SFragment();
        Bundle args = new Bundle();
        args.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lots);
        args.putInt("LotManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("LotManagementFragment.ARG_OPERATION", operation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A pending search task drops the code, a busy search thread shows a wait message, and a
     * confirm state skips verification. The wait message is built on the calling thread rather
     * than posted to the UI thread.
     */
    @Override
    protected void receiveScanResult(String code) {
        if (mSearchTask != null) {
            return;
        }
        if (!isSearchThreadBusy) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConfirmState) {
                        return;
                    }
                    verifyScanLocalLots(code);
                }
            });
        } else {
            Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    protected void initSoftScanListener() {
        mScanButton.setVisibility(View.GONE);
    }

    /**
     * Unlike receiveScanResult, this path only checks for a pending search task and then runs
     * searchItems on the UI thread, with no busy or confirm check.
     */
    @Override
    public void onScan(String code) {
        if (mSearchTask != null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchItems(code);
            }
        });
    }
}
