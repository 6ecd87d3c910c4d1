/*
 * Lets the user change one PackOperation's source and destination packages and hands the changed
 * operation back to the caller. The operation comes from the intent on a first start and from
 * saved state after recreation. Every edit goes into mPackOperation, and updatePackages then
 * redraws both fields. Edits come from three places: the picker dialog (pickPackage, with a
 * PackageSetter naming the side), the two clear buttons, and a scan looked up on the server in
 * processScannedCode.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bririzo.merp.R;
import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.request.ErpPageController;
import com.bririzo.merp.remote.dto.response.ErpDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.util.ScannerActivity;
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment;
import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage;
import com.bririzo.merp.ui.warehouse.util.StockPickingZone;
import com.bririzo.merp.util.ValueHelper;

import java.util.List;

/**
 * Sets the source and destination packages of one pack operation. A scanned package becomes the
 * destination. Save returns the operation as RESULT_PACK_OPERATION; nothing is written to the
 * server here.
 */
public class PackagesTransferActivity extends ScannerActivity {

    private static final String EXTRA_PACK_OPERATION = "PackagesTransferActivity.EXTRA_PACK_OPERATION";
    private static final String EXTRA_ZONE = "PackagesTransferActivity.EXTRA_ZONE";
    /**
     * Key of the edited operation in the result intent that the save button builds.
     */
    private static final String RESULT_PACK_OPERATION = "PackagesTransferActivity.RESULT_PACK_OPERATION";

    /**
     * The only copy of the operation being edited; the listeners, the scan handler and
     * onSaveInstanceState all read and change this one object.
     */
    private PackOperation mPackOperation;
    private TextView mSourcePackage;
    private TextView mDestinationPackage;

    /**
     * zone is the operation's warehouse zone, whose settings the settings item opens.
     */
    public static Intent getInstance(Context context, PackOperation packOperation, StockPickingZone zone) {
        Intent intent = new Intent(context, PackagesTransferActivity.class);
        intent.putExtra(EXTRA_PACK_OPERATION, packOperation);
        intent.putExtra(EXTRA_ZONE, zone);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages_transfer);
        setActionBarTitle(R.string.packages_title);

        // Saved state wins over the intent so that edits made before a recreation survive;
        // onSaveInstanceState stores the operation under the intent's key.
        mPackOperation = savedInstanceState != null
                ? (PackOperation) savedInstanceState.getSerializable(EXTRA_PACK_OPERATION)
                : (PackOperation) getIntent().getSerializableExtra(EXTRA_PACK_OPERATION);
        mSourcePackage = findViewById(R.id.tv_package);
        mDestinationPackage = findViewById(R.id.destination_package_edit_text);
        updatePackages();

        mSourcePackage.setOnClickListener(v -> pickPackage(pack -> mPackOperation.setSourcePackage(pack)));
        // The destination field and the search button both set the destination; only the source
        // field sets the source.
        mDestinationPackage.setOnClickListener(v -> pickPackage(pack -> mPackOperation.setDestinationPackage(pack)));
        findViewById(R.id.btn_search_package).setOnClickListener(
                v -> pickPackage(pack -> mPackOperation.setDestinationPackage(pack)));
        findViewById(R.id.clear_source_package_button).setOnClickListener(v -> {
            // A cleared side is stored as null, and updatePackages then shows an empty string for
            // it.
            mPackOperation.setSourcePackage(null);
            updatePackages();
        });
        findViewById(R.id.clear_destination_package_button).setOnClickListener(v -> {
            mPackOperation.setDestinationPackage(null);
            updatePackages();
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            // The result carries the whole operation, including any side the user left untouched.
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PACK_OPERATION, mPackOperation));
            finish();
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_PACK_OPERATION, mPackOperation);
    }

    private void updatePackages() {
        ErpIdPair source = mPackOperation.getSourcePackage();
        // The destination text is read through getDestinationPackageToDisplay, while every edit
        // here goes through setDestinationPackage.
        ErpIdPair destination = mPackOperation.getDestinationPackageToDisplay();
        mSourcePackage.setText(source != null ? source.getValue() : "");
        mDestinationPackage.setText(destination != null ? destination.getValue() : "");
    }

    /**
     * Opens the package picker. A null pick changes nothing; otherwise the setter stores the pair
     * and both fields are redrawn.
     */
    private void pickPackage(PackageSetter setter) {
        ModelPickerDialogFragment.newInstance(StockQuantPackage.getModel(), true)
                .setModelPickerListener(pair -> {
                    if (pair != null) {
                        setter.set(pair);
                        updatePackages();
                    }
                })
                .show(getSupportFragmentManager(), "Dialog");
    }

    /**
     * A scanned code is looked up as a package name; a match becomes the destination package.
     */
    @Override
    protected boolean processScannedCode(String code) {
        // The base class sees the code first; if it handles the code, no package lookup runs.
        if (super.processScannedCode(code)) return true;
        // Looks up packages whose name equals the scanned code, reading only id and name, since
        // only the first record is used.
        ErpService.getInstance().getDataService().loadData(StockQuantPackage.getModel(),
                ErpRecord.fields(new String[]{"id", "name"}), null,
                new Object[]{OEDomain.eq("name", code)}, new ErpPageController(0, 1, ""),
                new JsonResponseHandler<ErpDataResponse>() {
                    @Override
                    public void onSuccess(ErpDataResponse response) {
                        // A missing result and an empty record list both count as no match, and
                        // the scan is reported as wrong.
                        List<ErpRecord> records = response.getResult() != null
                                ? response.getResult().getRecords() : null;
                        if (ValueHelper.isEmpty(records)) {
                            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, code));
                            return;
                        }
                        // The first record becomes the destination; a scan never sets the source.
                        mPackOperation.setDestinationPackage(new ErpIdPair(records.get(0)));
                        updatePackages();
                    }
                });
        // Returns true at once: the code counts as handled before the server answers, and the
        // change arrives later in onSuccess.
        return true;
    }

    @Override
    protected void openSettingsDialog() {
        // The zone is read from the launching intent on each call; it is not kept in saved state.
        startActivity(WarehouseSettingsActivity.newInstance(this,
                (StockPickingZone) getIntent().getSerializableExtra(EXTRA_ZONE)));
    }

    /**
     * Lets one pickPackage serve both sides: each click passes a lambda that says which side the
     * picked pair goes to.
     */
    private interface PackageSetter {
        void set(ErpIdPair pack);
    }
}
