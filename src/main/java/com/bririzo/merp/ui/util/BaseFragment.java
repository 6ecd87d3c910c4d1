/*
 * Adds two hardware-scanner paths and action bar titling to fragments hosted by an
 * ErpBaseActivity. In onCreate, when DeviceUtil reports the N2 scanner, a receiver is registered
 * on the host activity, and when the SKU scanner is enabled a ScanDevice is created. onResume sets
 * the title and, for warehouse activities with a ScanDevice, registers a second receiver that
 * onPause stops and unregisters again. Both receivers end in receiveScanResult, the hook
 * subclasses override. onAttach must run before onResume and onDestroy, since both use mActivity.
 */
package com.bririzo.merp.ui.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanDevice;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKHandle;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.util.Logger;

public class BaseFragment extends NewBaseFragment implements MerpEMDKHandle.HandleListener {
    /**
     * Action the SKU receiver listens for in onResume.
     */
    private static final String SCAN_ACTION = "scan.rcv.message";

    protected BroadcastReceiver mHardwareScanReceiver;
    protected BroadcastReceiver mSKUScannerReceiver;
    /**
     * Non-null only when the SKU scanner is enabled; that gates both the SKU receiver registration
     * in onResume and stopScan in onPause.
     */
    ScanDevice sm;
    /**
     * Set in onAttach by casting the host, so a host that is not an ErpBaseActivity throws
     * ClassCastException there.
     */
    public ErpBaseActivity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtil.isN2ScannerEnabled()) {

            mHardwareScanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts without this extra are ignored.
                    String barcode = intent.getStringExtra("com.bririzo.merp.util.extra.SCAN_RESULT");
                    if (barcode != null) {
                        receiveScanResult(barcode);
                    }

                }
            };
            IntentFilter intentFilter = new IntentFilter("com.bririzo.merp.util.action.receive_scan");

            // From API 33 a runtime receiver must declare its export flag; not exported means only
            // broadcasts from this app reach it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mHardwareScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mHardwareScanReceiver, intentFilter);
            }
        }


        if (DeviceUtil.isSKUScannerEnabled()) {
            sm = new ScanDevice();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHardwareScanReceiver != null) {
            // Unregisters through mActivity, the same activity getActivity() returned when
            // onCreate registered it.
            mActivity.unregisterReceiver(mHardwareScanReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (sm != null) {
            sm.stopScan();
        }
        // Paired with the registration in onResume, which creates a fresh receiver on every
        // resume.
        if (null != mSKUScannerReceiver) {
            getActivity().unregisterReceiver(mSKUScannerReceiver);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // SET ACTION BAR TITLE
        updateActionBar();

        // Matches on the lower-cased canonical class name, so an activity named WarehouseActivity
        // qualifies while other hosts get no SKU receiver.
        if ((sm != null) && (getActivity().getClass().getCanonicalName().toLowerCase().contains("warehouse"))) {
            mSKUScannerReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    byte[] barocode = intent.getByteArrayExtra("barocode");
                    // The length bounds the bytes decoded; a missing extra gives 0 and thus an
                    // empty string, decoded with the platform default charset.
                    int barocodelen = intent.getIntExtra("length", 0);

                    String scanResult = new String(barocode, 0, barocodelen);
                    // Scanning is stopped after each decoded result, before it is delivered.
                    sm.stopScan();
                    receiveScanResult(scanResult);

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(SCAN_ACTION);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Exported, unlike the N2 receiver, so broadcasts sent by other apps reach it.
                getActivity().registerReceiver(mSKUScannerReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mSKUScannerReceiver, filter);
            }
        }
    }

    private void updateActionBar() {
        // Subclasses returning false keep whatever title the activity already shows.
        if (!shouldRewriteTitle()) {
            return;
        }

        mActivity.setActionBarTitle(getActionBarTitle());
    }

    protected void popFragment() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    protected String getActionBarTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ErpBaseActivity) activity;
    }


    @Override
    public void hideKeyboard(View view) {
        // A null view falls back to the focused view; with nothing focused there is no window
        // token, so the call does nothing.
        if (view == null) {
            view = getActivity().getCurrentFocus();
            if (view == null) {
                return;
            }
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onScan(String result) {
        // Default only logs; subclasses that need EMDK results override it.
        Logger.d("scan", "OnScan");
    }

    public boolean shouldRewriteTitle() {
        return true;
    }

    /**
     * No-op hook; both receivers route their barcodes here.
     */
    protected void receiveScanResult(String barcode) {
    }


    /**
     * Default handles no keys; false lets the caller process the event normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
