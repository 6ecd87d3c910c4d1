/*
 * Variant of SerialNumbersManagementFragment that takes scans from an EMDK scanner through
 * MerpEMDKHandle instead of the on-screen scan button. The handle is created again in each
 * onResume and destroyed in onPause, so scans are delivered only while the fragment is resumed.
 * Each scan goes to searchInData in confirm state and to searchItems otherwise. A scan is dropped
 * when a search task exists, and a snackbar asks the user to wait while a background search is
 * busy.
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

public class SerialNumbersManagementEMDKFragment extends SerialNumbersManagementFragment implements MerpEMDKHandle.HandleListener {

    private MerpEMDKHandle mEMDKHandle;

    public static SerialNumbersManagementEMDKFragment newInstance(List<ErpId> lotList,
                                                                  int inputOption,
                                                                  PackOperation operation, float totalQty) {
        SerialNumbersManagementEMDKFragment fragment = new SerialNumbersManagementEMDKFragment();
        Bundle args = new Bundle();
        // The list is cast to Serializable, so the List passed in must be a serializable
        // implementation such as ArrayList.
        args.putSerializable("SerialNumbersManagementFragment.ARG_LOT_LIST", (Serializable) lotList);
        args.putInt("SerialNumbersManagementFragment.ARG_INPUT_OPTION", inputOption);
        args.putSerializable("SerialNumbersManagementFragment.ARG_OPERATION", operation);
        args.putFloat("SerialNumbersManagementFragment.ARG_TOTAL_QTY", totalQty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any leftover handle is destroyed before a new one is created, so at most one scanner
        // session is open.
        if(mEMDKHandle != null){
            mEMDKHandle.destroy();
        }

        mEMDKHandle = new MerpEMDKHandle();
        mEMDKHandle.init(mActivity, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mEMDKHandle != null){
            mEMDKHandle.destroy();
            mEMDKHandle = null;
        }
    }

    @Override
    protected void initSoftScanListener() {
        // Hardware scanning replaces the soft scan button, so the button is hidden.
        mScanButton.setVisibility(View.GONE);
    }

    @Override
    public void onScan(final String data) {
        // While a search task exists, scans are dropped without any message.
        if (mSearchTask != null) {
            return;
        }

        if (!isSearchThreadBusy) {
            // Both branches post their work to the UI thread because they touch views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConfirmState) {
                        searchInData(data);
                    } else {
                        searchItems(data);
                    }
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Snackbar snackbar = Snackbar.make(mList,
                            R.string.wait_until_background_operation_will_complete,
                            Snackbar.LENGTH_LONG);

                    // The snackbar text colour is forced to white.
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            });
        }
    }

}
