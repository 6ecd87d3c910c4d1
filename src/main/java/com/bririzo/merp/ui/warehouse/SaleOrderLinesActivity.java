/*
 * Shows one sale or purchase order. onCreate reads the order type and id from the intent, hides
 * the total row and calls loadOrder, which fetches the record with the field list of SaleOrder or
 * PurchaseOrder. When the response arrives, it builds the matching Order, fills the title, the
 * state badge and the total, and on first creation places SaleOrderLinesFragment. mOrder is null
 * until that response, and the public updateTotal copes with this by using an empty currency.
 */
package com.bririzo.merp.ui.warehouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.ActivitySaleOrderLinesBinding;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.remote.JsonResponseHandler;
import com.bririzo.merp.remote.dto.response.FormDataResponse;
import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpRecord;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.ui.warehouse.framents.SaleOrderLinesFragment;
import com.bririzo.merp.ui.warehouse.model.Order;
import com.bririzo.merp.ui.warehouse.model.OrderType;
import com.bririzo.merp.ui.warehouse.model.PurchaseOrder;
import com.bririzo.merp.ui.warehouse.model.SaleOrder;
import com.bririzo.merp.util.AndroidPreferenceHelper;
import com.bririzo.merp.util.ErpPreferenceHelper;
import com.bririzo.merp.util.ValueHelper;

import java.util.Collections;

/**
 * Loads one sale or purchase order by id, shows its name, state and total above the lines, and
 * hosts SaleOrderLinesFragment for it.
 */
public class SaleOrderLinesActivity extends ErpBaseUserActivity {

    /**
     * Key of the order id; the state index and the order type travel under the keys of
     * SalesOrdersListActivity.
     */
    private static final String EXTRA_ORDER_ID = "SaleOrderLinesActivity.EXTRA_ORDER_ID";

    private ActivitySaleOrderLinesBinding binding;
    /**
     * loadOrder compares this with OrderType.SALES, so any other value, null included, loads a
     * purchase order.
     */
    private OrderType mOrderType;
    /**
     * Set only in onSuccess, so it is null before the load finishes and stays null if the result
     * is empty.
     */
    private Order mOrder;

    /**
     * state is the list's filter index, handed back to the list when the lines screen returns to
     * it.
     */
    public static Intent newInstance(Context context, ErpId orderId, int state, OrderType orderType) {
        Intent intent = new Intent(context, SaleOrderLinesActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(SalesOrdersListActivity.EXTRA_STATE_SELECTION, state);
        intent.putExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE, orderType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySaleOrderLinesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mOrderType = (OrderType) getIntent().getSerializableExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE);
        // The total row stays hidden until updateTotal checks price access, so it does not appear
        // before the order has loaded.
        binding.totalLabel.setVisibility(View.GONE);
        binding.totalValue.setVisibility(View.GONE);
        // When the extra is absent, state defaults to 0. The fragment is added only when there is
        // no saved state.
        loadOrder((ErpId) getIntent().getSerializableExtra(EXTRA_ORDER_ID),
                getIntent().getIntExtra(SalesOrdersListActivity.EXTRA_STATE_SELECTION, 0),
                savedInstanceState == null);
    }

    /**
     * The header is filled from the loaded order; the fragment is added only on first creation,
     * since the fragment manager restores it afterwards.
     */
    private void loadOrder(ErpId orderId, int state, boolean addFragment) {
        boolean isSales = OrderType.SALES.equals(mOrderType);
        String[] fields = isSales ? SaleOrder.getFields() : PurchaseOrder.getFields();
        // The dialog is closed in onFinish, not in onSuccess, so closing it does not depend on the
        // result holding a record.
        ProgressDialog progress = DialogUtil.showProgress(R.string.progress_loading, this);
        // The model name follows the same isSales choice as the field list: a sales type queries
        // sale.order with the fields of SaleOrder, and any other type queries purchase.order with
        // the fields of PurchaseOrder.
        ErpService.getInstance().getDataService().loadModelData(
                isSales ? "sale.order" : "purchase.order",
                Collections.singletonList(orderId),
                ErpRecord.fields(fields),
                new JsonResponseHandler<FormDataResponse>() {
                    @Override
                    public void onSuccess(FormDataResponse response) {
                        if (ValueHelper.isEmpty(response.getResult())) {
                            return;
                        }
                        // Only the first record is used, since a single id was requested.
                        ErpRecord record = response.getResult().get(0);
                        mOrder = isSales ? new SaleOrder(record) : new PurchaseOrder(record);
                        binding.orderTitle.setText(mOrder.getName());
                        binding.saleState.setText(mOrder.getResourceState());
                        binding.saleState.setBackgroundResource(mOrder.getResColor());
                        // This runs after mOrder is set, so the currency suffix comes from this
                        // order.
                        updateTotal(mOrder.getTotal());
                        // addFragment was fixed when loadOrder was called. After recreation the
                        // restored fragment is kept and only the header is filled again.
                        if (addFragment) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.id_content, SaleOrderLinesFragment.newInstance(mOrder, state, mOrderType))
                                    .commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        DialogUtil.hideDialog(progress);
                    }
                });
    }

    /**
     * Shows the order total in the order's currency; it stays hidden for users without access to
     * prices.
     */
    public void updateTotal(float total) {
        boolean hasAccessToPrice = new ErpPreferenceHelper(new AndroidPreferenceHelper(this)).hasAccessToPrice();
        // A missing order and an order without a currency both give an empty suffix, so the text
        // is still built.
        String currency = mOrder != null && mOrder.getCurrency() != null ? mOrder.getCurrency().getValue() : "";
        binding.totalValue.setText(getString(R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(total), currency));
        // The text is set even when the row is hidden, so the views already hold the current total
        // if they become visible later.
        binding.totalLabel.setVisibility(hasAccessToPrice ? View.VISIBLE : View.GONE);
        binding.totalValue.setVisibility(hasAccessToPrice ? View.VISIBLE : View.GONE);
    }
}
