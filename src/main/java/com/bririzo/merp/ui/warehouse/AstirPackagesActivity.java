/*
 * Lets the user edit the packages of one stock picking. The picking comes in through the intent.
 * Its "package_list_one" references are loaded as "stock.picking.package.list" records and shown
 * through an AstirPackageAdapter. The Apply menu item writes each row's weight and quantity back
 * to the picking as one-to-many update operations, then closes the screen.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivityAstirPackagesBinding;
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation;
import com.bririzo.merp.remote.ErpDataService;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.adapters.AstirPackageAdapter;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.ui.warehouse.model.StockPickingPackage;
import com.bririzo.merp.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;

public class AstirPackagesActivity extends ErpBaseUserActivity {

    /**
     * Prefixing the key with the class name keeps it apart from other extras in the same intent.
     */
    private static final String PICKING_EXTRA = "AstirPackagesActivity.PICKING_EXTRA";

    public static Intent newInstance(Context context, StockPicking picking) {
        Intent intent = new Intent(context, AstirPackagesActivity.class);
        // The picking travels as a Serializable and is read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(PICKING_EXTRA, picking);
        return intent;
    }

    private ActivityAstirPackagesBinding binding;

    /**
     * The data service is taken from the ErpService singleton once, when the activity object is
     * constructed.
     */
    private ErpDataService service = ErpService.getInstance().getDataService();

    private StockPicking picking;

    /**
     * Stays null until the package load succeeds. applyPackages checks this before saving
     * anything.
     */
    private AstirPackageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAstirPackagesBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        // loadPackages dereferences the picking with no null check, so the activity must be
        // started with the extra that newInstance puts in.
        picking = (StockPicking) getIntent().getSerializableExtra(PICKING_EXTRA);

        loadPackages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.id_menu_apply) {
            applyPackages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the Apply item visible each time the menu is prepared, whatever its default visibility
     * in the menu resource.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemById = menu.findItem(R.id.id_menu_apply);
        if(itemById != null) {
            itemById.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void loadPackages() {
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, this);
        service.loadModelData(
                "stock.picking.package.list",
                picking.getToManyData("package_list_one"),
                StockPickingPackage.fields(StockPickingPackage.FIELDS),
                new JsonResponseHandler<FormDataResponse>() {

                    @Override
                    public void onSuccess(FormDataResponse response) {
                        // Each returned record is wrapped in a StockPickingPackage. A new adapter
                        // then replaces any earlier one, which also enables applyPackages.
                        List<StockPickingPackage> packages = ValueHelper.convertRecords(response.getResult(), StockPickingPackage::new);
                        adapter = new AstirPackageAdapter(packages);
                        binding.list.setAdapter(adapter);
                    }

                    @Override
                    public void onFinish() {
                        // The progress dialog is dismissed here; onSuccess only builds the list.
                        DialogUtil.hideDialog(dialog);
                    }
                });
    }

    /**
     * Does nothing until packages have loaded. It sends one update per adapter row; an empty list
     * still sends an update with no operations.
     */
    private void applyPackages() {
        if(adapter == null) {
            return;
        }
        ProgressDialog dialog = DialogUtil.showProgress(R.string.progress_loading, this);
        ErpRecord record = new ErpRecord();
        List<OE2ManyUpdateOperation> update = new ArrayList<>();
        for(StockPickingPackage spp : adapter.getData()) {
            ErpRecord data = new ErpRecord();
            data.put("package_wei", spp.getWeight());
            data.put("package_qty", spp.getQty());
            update.add(new OE2ManyUpdateOperation(spp.getId(), data));
        }
        // The record carries only this key, so only the package lines of the picking are written.
        record.put("package_list_one", update);
        service.updateModel(
                record,
                picking.getId(),
                "stock.picking",
                new JsonResponseHandler<ErpBooleanResponse>() {

                    @Override
                    public void onSuccess(ErpBooleanResponse response) {
                        Toast.makeText(AstirPackagesActivity.this, R.string.transfer_saved, Toast.LENGTH_SHORT).show();
                        // The screen closes only after the server confirms the save. Otherwise it
                        // stays open with the edits intact.
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(dialog);
                    }

                });
    }
}
