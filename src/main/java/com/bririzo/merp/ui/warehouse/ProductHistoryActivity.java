package com.bririzo.merp.ui.warehouse;

import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivityProductHistoryBinding;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.ProductHistoryFragment;
import com.bririzo.merp.ui.warehouse.model.StockMove;

/**
 * Shows the inventory history of one product, optionally narrowed to a company, a location and a
 * lot, in ProductHistoryFragment.
 */
public class ProductHistoryActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityProductHistoryBinding binding = ActivityProductHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The history data lives only in the fragment's fields, not in its arguments, so the
        // fragment is built again on every creation.
        ProductHistoryFragment<StockMove> fragment = new ProductHistoryFragment<>();
        fragment.setData(
                (ErpRecord) getIntent().getSerializableExtra("InfoActivity.PRODUCT_ID_EXTRA"),
                (ErpId) getIntent().getSerializableExtra("InstantInventoryActivity.COMPANY_ID_EXTRA"),
                (ErpId) getIntent().getSerializableExtra("InstantInventoryActivity.LOCATION_ID_EXTRA"),
                (ErpIdPair) getIntent().getSerializableExtra("InstantInventoryActivity.LOT_ID_EXTRA"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, ProductHistoryFragment.class.getName())
                .commitAllowingStateLoss();
    }
}
