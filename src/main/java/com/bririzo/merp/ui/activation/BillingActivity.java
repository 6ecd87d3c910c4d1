/*
 * Startup is chained: init reports back, then checkSubscriptionStatus runs, and only its callback
 * builds the list, so products and the active purchase are read after both steps. After a
 * successful purchase the list is rebuilt the same way, once queryActivePurchases returns.
 */
package com.bririzo.merp.ui.activation;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bririzo.merp.R;
import com.bririzo.merp.billing.BillingPolicyManager;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.activation.adapters.ProductSkuAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Lists the subscription products with their Google Play prices and buys the one tapped. Play
 * reports each purchase to onPurchasesUpdated; the manager then acknowledges it.
 */
public class BillingActivity extends ErpBaseActivity implements PurchasesUpdatedListener {

    private BillingPolicyManager mManager;
    private RecyclerView mProductList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        mProductList = findViewById(R.id.product_list);
        mProductList.setLayoutManager(new LinearLayoutManager(this));

        // The factory's result is cast to BillingPolicyManager so that its billing calls, such as
        // getHelper and queryActivePurchases, can be made.
        mManager = (BillingPolicyManager) BillingPolicyManager.factory().createManager();
        mManager.init(this, ready -> mManager.checkSubscriptionStatus(loaded -> showProducts()));
    }

    private void showProducts() {
        // A new adapter is built on each call from the manager's current products and active
        // purchase, so the list shows the latest query; taps come back to purchase.
        mProductList.setAdapter(new ProductSkuAdapter(this, mManager.getProducts(),
                mManager.getActivePurchase(), this::purchase));
    }

    private void purchase(ProductDetails productDetails) {
        // A product that Google Play does not know has no details and cannot be bought.
        if (productDetails == null) {
            return;
        }
        // An owned licence is refused before Google Play is asked, with the same toast as an
        // ITEM_ALREADY_OWNED response.
        if (mManager.isLicenseOwned()) {
            Toast.makeText(this, R.string.toast_billing_already_owned, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first subscription offer's token is used, so a product with several offers is
        // bought with its first one.
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                .build();
        mManager.getHelper().launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params))
                .build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int response = billingResult.getResponseCode();
        if (response == BillingClient.BillingResponseCode.OK) {
            // The purchases argument is not read; the manager queries again and the list is
            // rebuilt when that returns. Other codes, such as a cancel, change nothing here.
            mManager.queryActivePurchases(done -> showProducts());
        } else if (response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this, R.string.toast_billing_already_owned, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mManager.destroy();
    }
}
