/*
 * Connects the Datalogic decoder to either a scanner activity or a fragment through intent wedge
 * broadcasts. onCreate sets the decoder to broadcast with a fixed action and category, then
 * registers a receiver matching both on the activity, or on the fragment's activity. Each received
 * string loses one trailing newline and goes to onScan of the activity if set, otherwise of the
 * fragment. onPause and onResume only toggle a flag, so scans while paused are dropped rather than
 * queued. onDestroy unregisters and clears both references, so it must follow onCreate.
 */
package com.bririzo.merp.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.decode.configuration.IntentDeliveryMode;
import com.datalogic.decode.configuration.ScannerProperties;

public class DatalogicScanner extends Scanner {

    private final static String INTENT_ACTION = "com.datalogic.decodewedge.decode_action";
    private final static String INTENT_CATEGORY = "com.datalogic.decodewedge.decode_category";

    private BroadcastReceiver mBroadcastScanReceiver;
    /**
     * True between onPause and onResume; the receiver discards scans while it is set.
     */
    private boolean isPause = false;

    DatalogicScanner(BaseScannerFragment scannerFragment) {
        super(scannerFragment);
    }
    /**
     * Sets only mActivity, so every activity-first branch below picks the activity.
     */
    DatalogicScanner(ScannerActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate() {
        BarcodeManager barcodeMgr = new BarcodeManager();

        // set the intent wedge parameters
        ScannerProperties properties = ScannerProperties.edit(barcodeMgr);
        // When edit returns null the wedge settings stay as they are, and the receiver below still
        // listens only on the fixed action and category.
        if (properties != null) {
            properties.intentWedge.action.set(INTENT_ACTION);
            properties.intentWedge.category.set(INTENT_CATEGORY);
            properties.intentWedge.deliveryMode.set(IntentDeliveryMode.BROADCAST);
            properties.store(barcodeMgr, false);
        }

        // intent listener for data capture broadcast
        mBroadcastScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Get scanned data
                String data = intent.getStringExtra("com.datalogic.decode.intentwedge.barcode_string");
                // A broadcast without the string extra, or one arriving while paused, is ignored.
                if (data != null && !isPause) {
                    //remove \n from scanned data
                    if (data.endsWith("\n")) {
                        // Only one newline is removed: "ABC\n" becomes "ABC", while "ABC\r\n"
                        // becomes "ABC\r".
                        data = data.substring(0, data.length() - 1);
                    }
                    // The activity takes precedence when both targets are set.
                    if (mActivity != null) {
                        mActivity.onScan(data);
                    } else if (mFragment != null) {
                        mFragment.onScan(data);
                    }
                }
            }
        };

        // Register the broadcast receiver to receive intents from Intent wedge
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_ACTION);
        // An intent carrying the category matches only if the filter lists it too, so both values
        // set on the wedge are needed here.
        intentFilter.addCategory(INTENT_CATEGORY);
        if (mActivity != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mBroadcastScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mBroadcastScanReceiver, intentFilter);
            }
        } else if (mFragment != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mFragment.requireActivity().registerReceiver(mBroadcastScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

            } else {
                mFragment.requireActivity().registerReceiver(mBroadcastScanReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onPause() {
        // Only gates delivery; the receiver stays registered until onDestroy.
        isPause = true;
    }

    @Override
    public void onResume() {
        isPause = false;
    }

    @Override
    public void onDestroy() {
        // Unregisters through the activity that registered, or through the fragment's activity
        // while that activity is still attached.
        if (mBroadcastScanReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(mBroadcastScanReceiver);
        } else if (mBroadcastScanReceiver != null && mFragment != null && mFragment.getActivity() != null) {
            mFragment.getActivity().unregisterReceiver(mBroadcastScanReceiver);
        }
        // After this, a broadcast that still arrives reaches no activity or fragment.
        mActivity=null;
        mFragment=null;
    }
}
