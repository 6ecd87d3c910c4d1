/*
 * Shows one manufacturing order, either as a details screen or as a produce screen chosen by a
 * boolean extra. For details, the order object comes from the Intent or, failing that, is loaded
 * by id from the server, and the fragment is placed asynchronously through a callback. The
 * server-version check decides which details fragment is used. The produce screen needs only the
 * order id.
 */
package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.annimon.stream.function.Consumer;
import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.BaseScannerFragment;
import com.bririzo.merp.ui.warehouse.framents.ManufacturingDetailsFragment;
import com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment;
import com.bririzo.merp.ui.warehouse.framents.StockMoveLinesFragment;
import com.bririzo.merp.ui.warehouse.model.MrpProducation;

import java.util.Collections;

public class ManufacturingActivity extends ErpBaseUserActivity {

    private static final String EXTRA_MRP_PRODUCTION = "ManufacturingActivity.EXTRA_MRP_PRODUCTION";
    /**
     * Fallback source of the order id, read only when the order object extra is absent.
     */
    private static final String EXTRA_ID = "ManufacturingActivity.EXTRA_ID";
    private static final String EXTRA_IS_PRODUCE = "ManufacturingActivity.EXTRA_IS_PRODUCE";

    public static final String TAG = "Manufacturing";

    public static Intent newInstance(Context context, MrpProducation mrpProducation, boolean isProduce) {
        final Intent intent = new Intent(context, ManufacturingActivity.class);
        intent.putExtra(EXTRA_MRP_PRODUCTION, mrpProducation);
        intent.putExtra(EXTRA_IS_PRODUCE, isProduce);
        return intent;
    }

    @Override
    public String getAnalyticsScreenKey() {
        return "manufacturing_list";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_operations);

        MrpProducation mo = null;
        if (getIntent().hasExtra(EXTRA_MRP_PRODUCTION)) {
            mo = (MrpProducation) getIntent().getSerializableExtra(EXTRA_MRP_PRODUCTION);
        }

        // If neither extra is present, moId is null and is passed on as null.
        ErpId moId = mo != null ? mo.getId() : (ErpId) getIntent().getSerializableExtra(EXTRA_ID);
        boolean isProduce = getIntent().getBooleanExtra(EXTRA_IS_PRODUCE, false);

        // The details path runs only on first creation. The produce path replaces its fragment on
        // every creation.
        if (!isProduce) {
            if (savedInstanceState == null) {
                if (mo != null) {
                    showFragment(mo);
                } else {
                    // The order loads asynchronously, and showFragment runs only later, from the
                    // success callback.
                    loadManufacturingOrder(moId, this::showFragment);
                }
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, ManufacturingProduceFragment.newInstance(moId), "com.bririzo.merp.ui.warehouse.framents.ManufacturingProduceFragment")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 401 is forwarded to the fragment in the content container.
        if (requestCode == 401) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.id_content);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void loadManufacturingOrder(ErpId moId, Consumer<MrpProducation> onSuccess) {
        // Requests exactly one mrp.production record by id, with the field list built from
        // MrpProducation's fields.
        ErpService.getInstance().getDataService().loadModelData("mrp.production", Collections.singleton(moId), MrpProducation.fields(MrpProducation.getFields()), new JsonResponseHandler<FormDataResponse>() {
            @Override
            public void onSuccess(FormDataResponse result) {
                // An empty result shows nothing, and this handler overrides no failure path.
                if (!result.getResult().isEmpty()) {
                    // Only the first record is used, wrapped as an MrpProducation.
                    onSuccess.accept(new MrpProducation(result.getResult().get(0)));
                }
            }
        });
    }

    private void showFragment(MrpProducation mo) {
        // When isV14() is true, the stock move lines fragment is used. Otherwise the details
        // fragment is used.
        BaseScannerFragment fragment = ErpService.getInstance().isV14() ?
                StockMoveLinesFragment.newInstance(mo) :
                ManufacturingDetailsFragment.newInstance(mo);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment , "com.bririzo.merp.ui.warehouse.framents.InfoFragment")
                .commitAllowingStateLoss();
    }
}
