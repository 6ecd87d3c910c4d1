/*
 * Tracks Google Play subscription licensing and a per-device free trial behind IPolicyManager.
 * init builds a BillingClient, reads the device's trial document from Firestore, then connects to
 * Play; a successful connection runs queryActivePurchases, which reports to the PolicyListener.
 * checkSubscriptionStatus fills mProducts with Play product details before running the same
 * purchase query. isActivated combines the purchase flag with a trial end time compared against
 * the current UTC clock.
 */
package com.bririzo.merp.billing;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bririzo.merp.billing.remote.GPTrialInfo;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.ui.ErpBaseActivity;
import com.bririzo.merp.ui.activation.BillingActivity;
import com.bririzo.merp.ui.activation.fragments.BillingServerConfigFragment;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.Config;
import com.bririzo.merp.util.ErpPreference;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingPolicyManager implements IPolicyManager {

    /**
     * Keyed by each provider ProductSku; the value is null when Play returned no details for that
     * SKU. Filled only by checkSubscriptionStatus.
     */
    private final HashMap<ProductSku, ProductDetails> mProducts = new HashMap<>();

    /**
     * End of the trial in UTC; null when this device has no trial record or the read failed.
     */
    private ZonedDateTime trialEndTime;
    /**
     * True only when the Firestore read succeeded and no trial document exists for this device,
     * meaning the trial has not been used yet.
     */
    private boolean isTrialEnabled;

    public HashMap<ProductSku, ProductDetails> getProducts() {
        return mProducts;
    }

    public List<Purchase> getActivePurchase() {
        return activePurchase;
    }

    /**
     * Replaced as a whole by each purchase query result rather than merged.
     */
    private List<Purchase> activePurchase = new ArrayList<>();
    private Context mContext;
    private BillingClient billingClient;
    /**
     * Set only after Play setup returns OK; destroy and init clear it.
     */
    private boolean mInitialized;
    /**
     * Only ever set to true in this class, by a purchased and acknowledged subscription.
     */
    private boolean isActivated;

    public BillingClient getHelper() {
        return billingClient;
    }

    /**
     * Instances come from factory().createManager().
     */
    private BillingPolicyManager() {}

    @Override
    public boolean isActivated() {
        // A paid purchase or an unexpired trial both count as activation.
        return isActivated || isTrialActivated();
    }

    public boolean isTrialActivated() {
        if(trialEndTime != null){
            // The end time is exclusive: at exactly trialEndTime the trial is already over.
            return ZonedDateTime.now(ZoneOffset.UTC).isBefore(trialEndTime);
        }
        return false;
    }

    public boolean isTrialEnabled() {
        return isTrialEnabled;
    }

    public boolean isLicenseOwned() {
        for (ProductSku product : Config.License.productProvider.getProducts()) {
            for (Purchase purchase : activePurchase) {
                // Only the first product id of each purchase is compared, so a purchase matches a
                // SKU by its leading product.
                if (product.sku.equals(purchase.getProducts().get(0))) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void init(Context context, PolicyListener listener) {

        // Tears down any earlier client so repeated init calls do not leave an open connection;
        // endConnection is skipped when setup never succeeded.
        if (billingClient != null) {
            if (mInitialized) {
                billingClient.endConnection();
            }
            billingClient = null;
        }

        mContext = context;
        mInitialized = false;

        // With a null listener, as in init(Context), only the context is stored and no
        // BillingClient is built, so checkSubscriptionStatus later finishes with true straight
        // away.
        if (listener == null) {
            return;
        }

        PurchasesUpdatedListener updateListener;
        // A BillingActivity context receives purchase updates from Play; any other context gets a
        // listener that ignores them.
        if (mContext instanceof BillingActivity) {
            updateListener = (BillingActivity) mContext;
        } else {
            updateListener = (billingResult, list) -> {};
        }

        billingClient = BillingClient.newBuilder(mContext)
                .setListener(updateListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Trial state is stored per device in Firestore
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // The Play connection starts only once this read completes, whether it succeeded or
        // failed.
        firestore.collection("trial_GP").document(DeviceUtil.generateDeviceId(mContext)).get()
                .addOnCompleteListener(task -> {

                    billingClient.startConnection(new BillingClientStateListener() {

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                                mInitialized = true;
                                queryActivePurchases(listener);
                            } else {
                                showToast(String.valueOf(billingResult.getResponseCode()));

                                AnalyticsUtil.shared().logEvent("PURCHASE",
                                        "onBillingSetupFinished",
                                        "invalid response code = " + billingResult.getResponseCode() + billingResult.getDebugMessage());

                                mInitialized = false;
                                ((ErpBaseActivity) mContext).runOnUiThread(() -> listener.finish(mInitialized));
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            showToast("billingClient service disconnected");
                            AnalyticsUtil.shared().logEvent("PURCHASE",
                                    "onBillingServiceDisconnected", "onBillingServiceDisconnected");
                            // Reports failure straight to the listener without going through
                            // runOnUiThread.
                            listener.finish(false);
                        }
                    });

                    // A failed read leaves both trial fields untouched, so neither a trial nor
                    // trial eligibility is recorded.
                    if (task.isSuccessful()) {
                        DocumentSnapshot result = task.getResult();
                        if (result.exists()) {
                            String endDate = result.getString("endDate");
                            if (endDate != null) {
                                // Parsed with the same minute-precision pattern activateTrial
                                // writes, and read as UTC.
                                trialEndTime = LocalDateTime.parse(endDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                                        .atZone(ZoneOffset.UTC);
                            }

                        } else {
                            isTrialEnabled = true;
                        }
                    }
                });
    }

    /**
     * Writes a trial lasting 15 days from now in UTC; a start at 10:30 gives an end at 10:30
     * fifteen days later. The in-memory trialEndTime and isTrialEnabled are not changed here and
     * are read back on the next init.
     */
    public void activateTrial(Runnable runnable) {
        ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneOffset.UTC);
        String startDate = zonedDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        String endDate = zonedDateTime.plusDays(15).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));

        GPTrialInfo info = new GPTrialInfo(startDate, endDate);
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        firestore.collection("trial_GP").document(DeviceUtil.generateDeviceId(mContext)).set(info)
                .addOnSuccessListener(unused -> {
                    // The preference is set and the runnable runs only when the Firestore write
                    // succeeds; on failure nothing is called.
                    ErpPreference.setTrialGpWasUsed(mContext, true);
                    runnable.run();
                });
    }


    @Override
    public void activateSubscription(String subscriptionId, PolicyOperationListener listener) {
    }

    @Override
    public void deactivateSubscription(PolicyOperationListener listener) {
    }

    @Override
    public void init(Context context) {
        init(context, null);
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        // Always null here; the paid state is exposed through isActivated instead.
        return null;
    }

    @Override
    public boolean isSubscriptionActivated() {
        return false;
    }

    @Override
    public void checkSubscriptionStatus(PolicyListener listener) {
        // Without an initialized client, the listener is told true and no query is made.
        if (!mInitialized || billingClient == null) {
            listener.finish(true);
            return;
        }

        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        for (ProductSku product : Config.License.productProvider.getProducts()) {
            // Every provider SKU is requested as a subscription product in one query.
            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.sku).setProductType(BillingClient.ProductType.SUBS).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetails) -> {
            int response = billingResult.getResponseCode();
            String message = billingResult.getDebugMessage();

            if (response != BillingClient.BillingResponseCode.OK) {
                AnalyticsUtil.shared().logEvent("PURCHASE",
                        "querySkuDetailsAsync",
                        "code = " + response + " message: " + message);
                showToast("Unable to load sku details");
                // The earlier mProducts contents are kept when the query fails.
                listener.finish(false);
            } else {
                // map each known product to its details from Google Play, null if not found

                mProducts.clear();
                for (ProductSku product : Config.License.productProvider.getProducts()) {
                    ProductDetails pd = null;
                    for (ProductDetails productDetail : productDetails.getProductDetailsList()) {
                        // If Play returned the same id twice, the last match wins.
                        if (productDetail.getProductId().equals(product.sku)) {
                            pd = productDetail;
                        }
                    }
                    mProducts.put(product, pd);
                }

                // Chains into the purchase query so the listener is called once, after both steps.
                queryActivePurchases(listener);
            }
        });
    }

    public void queryActivePurchases(final PolicyListener listener) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchases) -> {
                    //Update purchase list
                    activePurchase = purchases;
                    for (ProductSku product : Config.License.productProvider.getProducts()) {
                        for (Purchase purchase : activePurchase) {
                            if (product.sku.equals(purchase.getProducts().get(0))) {
                                // With several matching purchases, the property and payment id end
                                // up holding the last match.
                                AnalyticsUtil.shared().getFirebaseAnalytics().setUserProperty("subscription_type", product.sku);
                                if(purchase.getOrderId()!= null) {
                                    ErpPreference.setPaymentId(mContext, purchase.getOrderId());
                                }
                            }
                        }
                    }

                    // A manager destroyed while the query was running skips all reporting, and the
                    // listener is never called.
                    if (billingClient != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                // Unacknowledged purchases defer activation to the acknowledgement
                                // callback; already acknowledged ones activate at once. Pending
                                // purchases are ignored.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                    acknowledgePurchase(purchase);
                                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    isActivated = true;
                                }
                            }
                            ((ErpBaseActivity) mContext).runOnUiThread(() -> listener.finish(true));
                        } else {
                            AnalyticsUtil.shared().logEvent("PURCHASE",
                                    "queryPurchasesAsync",
                                    "code = " + billingResult.getResponseCode() + " message: " + billingResult.getDebugMessage());
                            showToast("Unable to load purchase list");
                            if (listener != null) {
                                ((ErpBaseActivity) mContext).runOnUiThread(() -> listener.finish(false));
                            }
                        }
                    }
                }
        );
    }

    private void acknowledgePurchase(Purchase purchase) {

        // Repeats the caller's check so the method can be called directly with any purchase.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) ->
                    isActivated = true);
        }
    }


    public void showToast(String message) {
        // Messages are dropped when the context is not an AppCompatActivity.
        if (mContext instanceof AppCompatActivity) {
            ((AppCompatActivity) mContext).runOnUiThread(() -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    public void checkProducts(EddLicensingManager.ProductIdListener listener) {
        VentorAppService.shared().getAllProduct(listener);
    }

    @Override
    public void destroy() {
        // A client that never finished setup is left in place here; the next init discards it.
        if (mInitialized) {
            billingClient.endConnection();
            billingClient = null;
            mInitialized = false;
        }
    }



    @Override
    public String getDeviceIdentifier() {
        // Reads the system ANDROID_ID setting directly rather than going through DeviceUtil.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID );
    }

    public static IPolicyFactory factory() {
        // Each createManager call returns a new, uninitialized manager.
        return new IPolicyFactory() {
            @Override
            public IPolicyManager createManager() {
                return new BillingPolicyManager();
            }

            @Override
            public Fragment createServerConfigFragment() {
                return new BillingServerConfigFragment();
            }

            @Override
            public void showBillingScreen(Context context) {
                context.startActivity(new Intent(context, BillingActivity.class));
            }
        };
    }
}
