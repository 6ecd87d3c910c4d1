package com.bririzo.merp.ui.warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivitySaleOrderInfoBinding;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderInfoFragment;

/**
 * Edits the header of a sale order in SaleOrderInfoFragment. Apply returns the edited order as a
 * map under EXTRA_ORDER with result code 101.
 */
public class SaleOrderInfoActivity extends ErpBaseUserActivity {

    public static final String EXTRA_ORDER = "SaleOrderInfoActivity.EXTRA_ORDER";
    private static final int RESULT_ORDER_UPDATED = 101;

    public static Intent newInstance(Context context, ErpRecord order) {
        Intent intent = new Intent(context, SaleOrderInfoActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySaleOrderInfoBinding binding = ActivitySaleOrderInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The listener is not kept across recreation, so the fragment is rebuilt with it each time.
        ErpRecord order = (ErpRecord) getIntent().getSerializableExtra(EXTRA_ORDER);
        SaleOrderInfoFragment fragment = SaleOrderInfoFragment.newInstance(order, updatedSaleOrder -> {
            setResult(RESULT_ORDER_UPDATED, new Intent().putExtra(EXTRA_ORDER, updatedSaleOrder.toMap()));
            finish();
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, SaleOrderInfoFragment.TAG)
                .commitAllowingStateLoss();
    }
}
