/*
 * Implements IPolicyManager against a remote licensing service reached through VentorAppService.
 * Instances come only from factory(), because the constructor is private. An init method must run
 * first, since the methods read mContext. subscriptionStatus caches the state in memory: it comes
 * from the stored server response when there is one, otherwise from a network check, and a failed
 * check sets NO_INFORMATION. isActivated then allows ACTIVATED, or, when there is no information,
 * anything inside the one-day window kept in VentorLicensePreference.
 */
package com.bririzo.merp.enterprise.edd;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.enterprise.IPolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;
import com.bririzo.merp.ui.login.fragments.EnterpriseServerConfigFragment;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.LoadHelper;
import com.bririzo.merp.util.ValueHelper;

public class EddLicensingManager implements IPolicyManager {

    private Context mContext;
    /**
     * Null until init loads a stored response or a server check completes; NO_INFORMATION after a
     * failed check.
     */
    private SubscriptionStatus subscriptionStatus;

    private final VentorAppService ventorAppService = VentorAppService.shared();

    /**
     * Sent as the license key for version checks instead of the stored license code.
     */
    public static final String ULTIMATE_LICENSE_KEY = "YOUR_LICENSE_KEY";

    private EddLicensingManager() {
    }

    @Override
    public void init(Context context, final PolicyListener listener) {
        mContext = context;
        // A stored response skips the network entirely and reports success to the listener.
        ActivateLicense subscription = VentorLicensePreference.getSubscriptionStatus(context);
        if (subscription != null) {
            subscriptionStatus = getStatus(subscription);

            if (listener != null){
                listener.finish(true);
            }
        } else {
            checkSubscriptionStatus(listener);
        }
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    private String getLicense() {
        return VentorLicensePreference.getLicense(mContext);
    }

    @Override
    public void checkSubscriptionStatus(final PolicyListener listener) {
        // Any known status, including the NO_INFORMATION left by an earlier failure, returns
        // success at once. The server is asked only while the status is still null.
        if (subscriptionStatus != null) {
            if (listener != null){ listener.finish(true); }
            return;
        }
        requestToCheckSubscriptionStatus(listener);
    }

    @Override
    public void checkProducts(final ProductIdListener listener) {
        ventorAppService.getAllProduct(listener);
    }

    private void requestToCheckSubscriptionStatus(final PolicyListener listener){
        ventorAppService.checkSubscriptionStatus(getDeviceIdentifier(), getLicense(), new VentorAppServiceListener() {

            @Override
            public void success(ActivateLicense subscription) {
                // Persisting the response first also clears the last-connection stamp, so a later
                // offline period gets a fresh one-day window.
                VentorLicensePreference.storeSubscriptionStatus(mContext, subscription);
                subscriptionStatus = getStatus(subscription);
                ErpPreference.setCustomerId(mContext, subscription.getCustomerId());
                ErpPreference.setLicenseId(mContext, subscription.getLicenseId());
                LoadHelper.applyPostLoginSentryTags(mContext);
                if (listener != null) {
                    listener.finish(true);
                }
            }

            @Override
            public void fail(String error) {
                // A failed check stores nothing and makes isActivated depend on the one-day
                // window.
                subscriptionStatus = SubscriptionStatus.NO_INFORMATION;
                if (listener != null) {
                    listener.finish(false);
                }
            }
        });
    }

    /**
     * Reports onSuccess only when the server's new version, parsed as an integer, is above this
     * build's code. A missing, unparseable or lower value ends with finish(true). A request
     * failure shows a toast and ends with finish(false).
     */
    public void getVersion(final VentorAppService.UpdateListener listener) {
       ventorAppService.getVersion(getDeviceIdentifier(), ULTIMATE_LICENSE_KEY, new CheckVersionListener() {

            @Override
            public void success(CheckVersion version) {
                if (version != null && !ValueHelper.isEmpty(version.getNewVersion())) {
                    // Stays 0 when parsing fails. So "208" leads to onSuccess, while "207" or a
                    // non-numeric string both end with finish(true).
                    int compare = 0;
                    try {
                        compare = Integer.parseInt(version.getNewVersion());
                    } catch (NumberFormatException ex) {
                        AnalyticsUtil.shared().logError("getVersion Invalid format", ex);
                    }
                    // 207 is the version code of this build
                    if (compare > 207) {
                        listener.onSuccess(version);
                    } else {
                        listener.finish(true);
                    }
                } else {
                    listener.finish(true);
                }
            }

            @Override
            public void fail(String error) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_unable_to_check_update, error), Toast.LENGTH_SHORT).show();
                listener.finish(false);
            }
        });
    }

    /**
     * Only a successful response can be ACTIVATED or EXPIRED. A failed or null response gives
     * INVALID, and so does any license value other than VALID, INVALID or EXPIRED, such as
     * DISABLED.
     */
    private SubscriptionStatus getStatus(ActivateLicense subscription){
        if (subscription != null && subscription.getSuccess()) {
            if (subscription.getLicense().equals(License.VALID)) {
                return SubscriptionStatus.ACTIVATED;
            } else if (subscription.getLicense().equals(License.INVALID)) {
                return SubscriptionStatus.INVALID;
            } else if (subscription.getLicense().equals(License.EXPIRED)) {
                return SubscriptionStatus.EXPIRED;
            } else {
                return SubscriptionStatus.INVALID;
            }
        }
        return SubscriptionStatus.INVALID;
    }

    @Override
    public boolean isActivated() {
        // Only NO_INFORMATION and a null status consult the last-connection window, and that call
        // may write the first stamp. Every other status answers from the cache.
        if (subscriptionStatus != null) {
            if(subscriptionStatus == SubscriptionStatus.NO_INFORMATION)
                return VentorLicensePreference.isLastConnectionLessThanDayAgo(mContext);
            else
                return subscriptionStatus == SubscriptionStatus.ACTIVATED;
        }
        return VentorLicensePreference.isLastConnectionLessThanDayAgo(mContext);
    }

    @Override
    public boolean isSubscriptionActivated() {
        // Refreshes the cached status from preferences when a response is stored. Without one, the
        // cached value decides, and that value may be null.
        ActivateLicense subscription = VentorLicensePreference.getSubscriptionStatus(mContext);
        if (subscription != null) {
            subscriptionStatus = getStatus(subscription);
        }
        return SubscriptionStatus.ACTIVATED == subscriptionStatus;
    }

    @Override
    public String getDeviceIdentifier() {
        // A generated ID is stored only when non-empty; later calls then reuse it instead of
        // recomputing it.
        String deviceId = VentorLicensePreference.getDeviceId(mContext);
        if (ValueHelper.isEmpty(deviceId)) {
            deviceId = DeviceUtil.generateDeviceId(mContext);
            if (!ValueHelper.isEmpty(deviceId)) {
                VentorLicensePreference.setDeviceId(mContext, deviceId);
            }
        }
        return deviceId;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return subscriptionStatus;
    }

    @Override
    public void activateSubscription(final String licenseCode, final PolicyOperationListener listener) {
        // Sends the device identifier with the code being tried. The code is saved only once the
        // server confirms a valid license.
        ventorAppService.activateLicense(getDeviceIdentifier(), licenseCode, createActivateSubscriptionListener(listener, licenseCode));
    }

    @Override
    public void deactivateSubscription(final PolicyOperationListener listener) {
        ventorAppService.deactivateLicense(getDeviceIdentifier(), getLicense(), new VentorAppServiceListener() {

            @Override
            public void success(ActivateLicense subscription) {
                // Clears the stored license and response but not subscriptionStatus, so this
                // manager keeps its cached status afterwards.
                VentorLicensePreference.resetSubscription(mContext);
                listener.success();
            }

            @Override
            public void fail(String error) {
                // An empty error gives the generic activation message. Any non-empty text is shown
                // as a server error rather than passed through.
                listener.fail(mContext.getString(ValueHelper.isEmpty(error) ? R.string.toast_activate_error : R.string.server_error));
            }
        });
    }

    private VentorAppServiceListener createActivateSubscriptionListener(final PolicyOperationListener listener, final String licenseCode){
        return new VentorAppServiceListener() {

            @Override
            public void success(ActivateLicense subscription) {
                // A null listener drops a successful response entirely, leaving the status and
                // stored code unchanged.
                if (listener == null) {
                    return;
                }
                if (subscription.getSuccess()) {
                    // The status is updated even when activation is rejected. The response itself
                    // is not persisted; only the license code is stored, and only on ACTIVATED.
                    subscriptionStatus = getStatus(subscription);
                    if (subscriptionStatus == SubscriptionStatus.ACTIVATED) {
                        VentorLicensePreference.storeLicense(mContext, licenseCode);
                        listener.success();
                    } else {
                        listener.fail(mContext.getString(R.string.activation_invalid));
                    }
                } else {
                    String errorMessage = mContext.getString(R.string.activation_invalid);

                    // Known error codes pick a specific message; an unknown or empty code keeps
                    // the generic invalid-activation text.
                    if (!ValueHelper.isEmpty(subscription.getError())) {
                        if ("expired".equals(subscription.getError())) {
                            errorMessage = mContext.getString(R.string.activation_expired);
                        } else if ("invalid_item_id".equals(subscription.getError())) {
                            errorMessage = mContext.getString(R.string.activation_another);
                        } else if ("no_activations_left".equals(subscription.getError())) {
                            errorMessage = mContext.getString(R.string.activation_limit);
                        } else if ("missing".equals(subscription.getError())) {
                            errorMessage = mContext.getString(R.string.activation_invalid_key);
                        }
                    }
                    listener.fail(errorMessage);
                }
            }

            @Override
            public void fail(String error) {
                if (listener != null) {
                    listener.fail(mContext.getString(ValueHelper.isEmpty(error) ? R.string.toast_unable_perform_activation : R.string.server_error));
                }
            }
        };
    }

    /**
     * Each createManager call returns a new manager with its own cached status and no context
     * until init.
     */
    public static IPolicyFactory factory(){
        return new IPolicyFactory() {

            @Override
            public void showBillingScreen(Context context) {
                context.startActivity(new Intent(context, ActivateSubscriptionActivity.class));
            }

            @Override
            public Fragment createServerConfigFragment() {
                return new EnterpriseServerConfigFragment();
            }

            @Override
            public IPolicyManager createManager() {
                return new EddLicensingManager();
            }
        };
    }

    @Override
    public void destroy() {
    }

    public enum License {
        ACTIVATE("activate"),
        VALID("valid"),
        INVALID("invalid"),
        EXPIRED("expired"),
        DEVICE_INACTIVE("site_inactive"),
        DISABLED("disabled"),
        NO_INFORMATION("");

        private final String mStatus;

        License(String status){
            mStatus = status;
        }

        /**
         * Exact, case-sensitive match on the server's string; null or unknown values fall back to
         * NO_INFORMATION.
         */
        public static License get(String status){
            for (License st : values()){
                if (st.mStatus.equals(status)){
                    return st;
                }
            }
            return NO_INFORMATION;
        }
    }

    /**
     * Callback for the check, activate and deactivate requests; success carries the parsed server
     * response.
     */
    public interface VentorAppServiceListener {
        void success(ActivateLicense subscription);
        void fail(String error);
    }

    public interface ProductIdListener {
        void success();
        void fail(String error);
    }

    public interface CheckVersionListener {
        void success(CheckVersion response);
        void fail(String error);
    }
}
