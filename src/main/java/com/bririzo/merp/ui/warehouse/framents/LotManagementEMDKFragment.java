/*
 * A lot-management screen that takes scans from an EMDK handle instead of the on-screen scan
 * button. The handle exists only while the fragment is resumed. Each code is checked against the
 * parent's search state before lot verification runs on the UI thread.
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

public class LotManagementEMDKFragment extends LotManagementFragment implements MerpEMDKHandle.HandleListener {
    /**
     * Non-null only between onResume and onPause.
     */
    private MerpEMDKHandle mEMDKHandle;

    public static LotManagementEMDKFragment newInstance(List<ErpId> lots, int inputOption, PackOperation operation) {
        LotManagementEMDKFragment fragment = new LotManagementEMDKFragment();
        Bundle args = new Bundle();
        args.putSerializable("LotManagementFragment.ARG_LOT_LIST", (Serializable) lots);
        args.putInt("LotManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("LotManagementFragment.ARG_OPERATION", operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any leftover handle is destroyed first, so only one handle is registered with this
        // fragment as its listener.
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
        }
        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(mActivity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEMDKHandle != null) {
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    protected void initSoftScanListener() {
        // Codes arrive through onScan, so the on-screen button is hidden instead of being wired
        // up.
        mScanButton.setVisibility(View.GONE);
    }

    /**
     * Drops the code while a search task exists. Otherwise it hops to the UI thread, verifies the
     * code against local lots unless a confirm step is showing, or shows a wait message when the
     * search thread is busy.
     */
    @Override
    public void onScan(String code) {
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
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar snackbar = Snackbar.make(mList, R.string.wait_until_background_operation_will_complete, Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            });
        }
    }
}
