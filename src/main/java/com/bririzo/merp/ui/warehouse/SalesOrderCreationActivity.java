package com.bririzo.merp.ui.warehouse;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivitySalesOrderCreationBinding;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.warehouse.framents.CustomerCreationFragment;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderInfoFragment;
import com.bririzo.merp.ui.warehouse.framents.SalesOrderCreationFragment;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;

/**
 * Creates a sale or purchase order, or edits an existing purchase order, in
 * SalesOrderCreationFragment. The customer form and the order details open above it on the back
 * stack.
 */
public class SalesOrderCreationActivity extends ErpBaseUserActivity {

    /**
     * The result code SalesOrderCreationFragment reads the edited order back with.
     */
    private static final int RESULT_ORDER_UPDATED = 101;

    private OrderType mOrderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySalesOrderCreationBinding binding = ActivitySalesOrderCreationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        mOrderType = (OrderType) intent.getSerializableExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE);
        if (savedInstanceState == null) {
            Fragment fragment = SalesOrderCreationFragment.newInstance(
                    intent.getIntExtra(SalesOrdersListActivity.EXTRA_STATE_SELECTION, 0),
                    mOrderType,
                    (Order) intent.getSerializableExtra(SalesOrdersListActivity.EXTRA_ORDER));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.id_content, fragment, SalesOrderCreationFragment.TAG)
                    .commitAllowingStateLoss();
        } else {
            // A restored order details screen gets its listener again, as only newInstance set it.
            SaleOrderInfoFragment info = (SaleOrderInfoFragment) getSupportFragmentManager().findFragmentByTag(SaleOrderInfoFragment.TAG);
            if (info != null) {
                info.setListener(this::onSaleOrderUpdated);
            }
        }
    }

    public void transferToCreateCustomerFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, CustomerCreationFragment.newInstance(mOrderType))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Apply in the details returns to the creation screen, which then creates the order from the
     * edited values.
     */
    public void transferToSaleOrderInfoFragment(ErpRecord salesOrder) {
        SaleOrderInfoFragment fragment = SaleOrderInfoFragment.newInstance(salesOrder, this::onSaleOrderUpdated);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, fragment, SaleOrderInfoFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private void onSaleOrderUpdated(SaleOrder updatedSaleOrder) {
        getSupportFragmentManager().popBackStackImmediate();
        Fragment creation = getSupportFragmentManager().findFragmentByTag(SalesOrderCreationFragment.TAG);
        if (creation != null) {
            creation.onActivityResult(0, RESULT_ORDER_UPDATED,
                    new Intent().putExtra(SaleOrderInfoActivity.EXTRA_ORDER, updatedSaleOrder.toMap()));
        }
    }
}
