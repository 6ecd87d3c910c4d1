/*
 * Keeps the last known trial and subscription responses for the device and answers license
 * questions from them through IPolicyManager. The two-argument init stores the context and calls
 * checkSubscriptionStatus, which either reloads both responses from MerpAppPreference or runs
 * CheckSubscriptionTask, whose callback writes them into mTrialStatus and mSubscriptionStatus.
 * Status getters map those responses to TrialStatus or SubscriptionStatus. Activation requests go
 * through MerpAppService, and their listeners overwrite the stored response before notifying the
 * caller. Instances are built only by factory(), because the constructor is private.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.DeactivateResponse;
import com.bririzo.merp.enterprise.dto.response.ResponseError;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.enterprise.edd.VentorAppService;
import com.bririzo.merp.enterprise.task.CheckSubscriptionTask;
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity;
import com.bririzo.merp.ui.login.fragments.EnterpriseServerConfigFragment;
import com.bririzo.merp.util.GsonHelper;

import java.util.HashMap;
import java.util.Map;

public class PolicyManager implements IPolicyManager {

    private final MerpAppService mMerpAppService;
    /**
     * Assigned only by the two-argument init, so device-id, preference and string-resource lookups
     * depend on that call having run first.
     */
    private Context mContext;
    /**
     * Null until a check or activation completes; the status getters then report NO_INFORMATION.
     */
    private BaseResponse<CheckTrialResponse> mTrialStatus;
    private BaseResponse<CheckLicenseResponse> mSubscriptionStatus;

    private PolicyManager() {
        mMerpAppService = MerpAppService.shared();
    }

    @Override
    public void init (Context context, PolicyListener policyListener) {
        mContext = context;

        checkSubscriptionStatus(policyListener);
    }

    @Override
    public void init (Context context) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void checkSubscriptionStatus(PolicyListener policyListener) {
        // A null listener means a direct reload from preferences with no network call and no
        // notification; otherwise the task fills both fields later through the callback from
        // createPolicyCheckListener.
        if (policyListener == null) {
            mTrialStatus = MerpAppPreference.getTrialStatus(mContext);
            mSubscriptionStatus = MerpAppPreference.getSubscriptionStatus(mContext);
        } else {
            new CheckSubscriptionTask(mContext, createPolicyCheckListener(policyListener)).execute();
        }
    }

    @Override
    public void checkProducts(EddLicensingManager.ProductIdListener productIdListener) {
        VentorAppService.shared().getAllProduct(productIdListener);
    }

    @Override
    public boolean isActivated() {
        if (isSubscriptionActivated())
            return true;

        return false;
    }

    @Override
    public String getDeviceIdentifier() {
        return DeviceUtil.generateDeviceId(mContext);
    }

    /**
     * Builds a map whose "trial" and "subscription" entries each hold the result already
     * serialized as a JSON string, omitting any response not yet loaded. The map is serialized and
     * Base64-encoded with DEFAULT flags, which wrap the output into lines. With nothing loaded,
     * the encoded JSON is {}.
     */
    public String generatePurchaseInfo() {
        Gson gson = GsonHelper.getGson();
        Map<String, String> license = new HashMap<>();
        if (mTrialStatus != null)
            license.put("trial", gson.toJson(mTrialStatus.getResult()));

        if (mSubscriptionStatus != null)
            license.put("subscription", gson.toJson(mSubscriptionStatus.getResult()));

        String jsonLicense = gson.toJson(license);

        return Base64.encodeToString(jsonLicense.getBytes(), Base64.DEFAULT);
    }

    public boolean isTrialActivated() {
        return TrialStatus.ACTIVATED == getTrialStatus();
    }

    @Override
    public boolean isSubscriptionActivated() {
        return SubscriptionStatus.ACTIVATED == getSubscriptionStatus();
    }

    private CheckSubscriptionTask.PolicyCheckListener createPolicyCheckListener(@Nullable PolicyListener policyListener) {
        return new CheckSubscriptionTask.PolicyCheckListener() {
            @Override
            public void fail() {
                if (policyListener != null) {
                    policyListener.finish(false);
                }
            }

            @Override
            public void success(BaseResponse<CheckTrialResponse> trialStatusResponse,
                                BaseResponse<CheckLicenseResponse> subscriptionStatusResponse,
                                ResponseError error) {
                // Both responses are stored even when error is set, so getters reflect the latest
                // check while the caller is told finish(false).
                mTrialStatus = trialStatusResponse;
                mSubscriptionStatus = subscriptionStatusResponse;

                if (policyListener == null)
                    return;

                if (error != null)
                    policyListener.finish(false);
                else
                    policyListener.finish(true);
            }
        };
    }

    /**
     * Falls back to NO_INFORMATION for a null response or result; TrialStatus.get does the same
     * for unrecognised status strings.
     */
    public static TrialStatus getTrialStatus(BaseResponse<CheckTrialResponse> response) {
        if (response != null && response.getResult() != null)
            return TrialStatus.get(response.getResult().getStatus());

        return TrialStatus.NO_INFORMATION;
    }

    public TrialStatus getTrialStatus() {
        TrialStatus ret = getTrialStatus(mTrialStatus);
        Log.d("mERP", "TrialStatus: " + ret);
        return ret;
    }

    public void activateTrial(PolicyListener policyListener) {
        mMerpAppService.activateTrial(getDeviceIdentifier(), createTrialActivationListener(policyListener));
    }

    private MerpAppServiceListener<CheckTrialResponse> createTrialActivationListener(@Nullable PolicyListener policyListener) {
        return new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                mTrialStatus = response;
                if (policyListener == null)
                    return;

                // A null response counts as success, yet it has already replaced mTrialStatus, so
                // getTrialStatus then reports NO_INFORMATION.
                boolean success = response == null || !response.isError();
                policyListener.finish(success);
            }

            @Override
            public void fail() {
                if (policyListener != null)
                    policyListener.finish(false);
            }
        };
    }

    public static SubscriptionStatus getSubscriptionStatus(BaseResponse<CheckLicenseResponse> response) {
        if (response != null && response.getResult() != null)
            return SubscriptionStatus.get(response.getResult().getStatus());

        return SubscriptionStatus.NO_INFORMATION;
    }

    @Override
    public SubscriptionStatus getSubscriptionStatus() {
        return getSubscriptionStatus(mSubscriptionStatus);
    }

    @Override
    public void activateSubscription(String hash, PolicyOperationListener policyListener) {
        // Sends the device identifier, the caller's hash and the device model from Build.MODEL.
        mMerpAppService.activateSubscription(getDeviceIdentifier(), hash, Build.MODEL, createActivateSubscriptionListener(policyListener));
    }

    @Override
    public void deactivateSubscription(PolicyOperationListener  policyListener) {
        MerpAppService.shared().deactivateSubscription(getDeviceIdentifier(), new MerpAppServiceListener<DeactivateResponse>() {
            @Override
            public void success(BaseResponse<DeactivateResponse> response) {
                // Succeeds only when the result status equals "DEACTIVATED"; any other status, or
                // a transport failure, reports the same fixed message. mSubscriptionStatus is not
                // changed here.
                if(response.getResult().getStatus().equals("DEACTIVATED")){
                    policyListener.success();
                }else{
                    policyListener.fail("Deactivation error");
                }
            }

            @Override
            public void fail() {

                policyListener.fail("Deactivation error");
            }
        });
    }

    private MerpAppServiceListener<CheckLicenseResponse> createActivateSubscriptionListener(PolicyOperationListener policyListener) {
        return new MerpAppServiceListener<CheckLicenseResponse>() {
            @Override
            public void success(BaseResponse<CheckLicenseResponse> response) {
                // Stored before the listener check, so an error response still replaces the cached
                // subscription. An error is reported with the server's user message, and a null
                // response is reported as success.
                mSubscriptionStatus = response;
                if (policyListener == null)
                    return;

                if (response != null && response.isError())
                    policyListener.fail(response.getError().getUserMessage());
                else
                    policyListener.success();
            }

            @Override
            public void fail() {
                if (policyListener != null)
                    policyListener.fail(mContext.getString(R.string.toast_unable_perform_activation));
            }
        };
    }

    /**
     * Each createManager call returns a new PolicyManager, so managers share no stored license
     * state.
     */
    public static IPolicyFactory factory() {
        return new IPolicyFactory() {
            @Override
            public IPolicyManager createManager() {
                return new PolicyManager();
            }

            @Override
            public Fragment createServerConfigFragment() {
                return new EnterpriseServerConfigFragment();
            }

            @Override
            public void showBillingScreen(Context context) {
                context.startActivity(new Intent(context, ActivateSubscriptionActivity.class));
            }
        };
    }
}
