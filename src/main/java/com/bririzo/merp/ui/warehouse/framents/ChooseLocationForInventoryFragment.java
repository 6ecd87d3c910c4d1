/*
 * Starts an RFID inventory adjustment for a chosen stock location. The location comes either from
 * a barcode scan, which the base scanner class resolves and hands to processScanResult, or from a
 * manual stock.location picker. Both paths meet in applyLocationForRFIDScan, which opens
 * ListActivity in the INVENTORY_ODOO_15 list mode with the chosen location record.
 */
package com.bririzo.merp.ui.warehouse.framents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bririzo.merp.R;
import com.bririzo.merp.emdk.MerpEMDKProvider;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.ListActivity;
import com.bririzo.merp.ui.warehouse.analytics.Events;
import com.bririzo.merp.ui.warehouse.util.ListType;

public class ChooseLocationForInventoryFragment extends BaseScannerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scans are looked up with the source profile, which matches the source-location request
        // code handled below.
        setSearchProfile(mSourceProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_location, container, false);
        initFields(view);
        return view;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.title_inventory_adjustments_RFID);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void processScanResult(String barcode, int requestCode, ErpRecord erpRecord) {
        // A null record means the barcode matched nothing; the message names the scanned barcode
        // and nothing opens.
        if (erpRecord == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode));
            return;
        }

        // Only the source-location request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_SCAN_SOURCE_LOCATION:
                applyLocationForRFIDScan(erpRecord);
                break;
        }
    }

    private void initFields(View v) {
        ImageView scanButton;
        // EMDK-capable devices use the Zebra scanner button view and others the regular scan
        // button, both wired to the same handler.
        if (MerpEMDKProvider.isEMDKSupported()) {
            scanButton = v.findViewById(R.id.zebra_scanner_button);
        } else {
            scanButton = v.findViewById(R.id.scan_button);
        }

        scanButton.setOnClickListener(view -> scanWithCamera());
        scanButton.setVisibility(View.VISIBLE);
        Button searchLocationButton = v.findViewById(R.id.btn_search_location);
        searchLocationButton.setOnClickListener(view -> callManualInputSearch());
    }

    private void callManualInputSearch() {
        ModelPickerDialogFragment fragment = ModelPickerDialogFragment.newInstance("stock.location");
        fragment.setSinglePickerListener(erpRecord -> {
            // The analytics event is logged only for manual picks, not for scans.
            Events.evenInfoMenu("manual_location");
            applyLocationForRFIDScan(erpRecord);
        });
        fragment.show(mActivity.getSupportFragmentManager(), "Dialog");
    }

    /**
     * Every path to a chosen location ends here; the location record is passed to ListActivity
     * unchanged.
     */
    private void applyLocationForRFIDScan(ErpRecord erpRecord) {
        expectedBarcodeScan();
        Intent intent = ListActivity.newInstance(requireContext(), ListType.INVENTORY_ODOO_15, erpRecord);
        mActivity.startActivity(intent);
    }

    public static ChooseLocationForInventoryFragment newInstance() {
        return new ChooseLocationForInventoryFragment();
    }
}
