/*
 * Works out the device's subscription state off the main thread and hands the result to a
 * PolicyCheckListener. doInBackground reads the device identifiers, stops at any subscription
 * response cached in MerpAppPreference, and otherwise asks MerpAppService about each identifier in
 * turn. checkSubscription reads each result right after its call, so it depends on the callback
 * having run by then. An activated result wins over an expired one, and the preference cache is
 * stored or reset to match. onPostExecute then reports success with whatever was found, including
 * any server error, or fail when nothing was found.
 */
package com.bririzo.merp.enterprise.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bririzo.merp.enterprise.DeviceUtil;
import com.bririzo.merp.enterprise.MerpAppPreference;
import com.bririzo.merp.enterprise.MerpAppService;
import com.bririzo.merp.enterprise.MerpAppServiceListener;
import com.bririzo.merp.enterprise.PolicyManager;
import com.bririzo.merp.enterprise.SubscriptionStatus;
import com.bririzo.merp.enterprise.TrialStatus;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.ResponseError;
import com.bririzo.merp.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckSubscriptionTask extends AsyncTask<Void, Void, Void> {

    private final MerpAppService mService;
    private final Context mContext;

    private final PolicyCheckListener mListener;

    private BaseResponse<CheckTrialResponse> mTrialStatus;
    private BaseResponse<CheckLicenseResponse> mSubscriptionStatus;

    /**
     * Holds the error from the first error response; it stops the identifier loop and is passed on
     * with the listener's success call.
     */
    private ResponseError mError;

    public CheckSubscriptionTask(Context context, PolicyCheckListener listener) {
        mContext = context;
        mListener = listener;
        mService = MerpAppService.shared();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            final Map<String, String> deviceIds = DeviceUtil.getDeviceIdentifiers(mContext);

            if (mError != null)
                return null;

            // Any cached response, whatever its status, skips the network check entirely.
            if (checkCachedSubscription())
                return null;

            checkSubscription(deviceIds);

        } catch (Throwable e) {
            AnalyticsUtil.shared().logError("Unable to perform license check.", e);
        }

        return null;
    }

    private boolean checkCachedTrial() {
        BaseResponse<CheckTrialResponse> trialResponse = MerpAppPreference.getTrialStatus(mContext);
        if (trialResponse != null) {
            mTrialStatus = trialResponse;
            return true;
        }

        return false;
    }

    private boolean checkCachedSubscription() {
        BaseResponse<CheckLicenseResponse> subscriptionResponse = MerpAppPreference.getSubscriptionStatus(mContext);
        if (subscriptionResponse != null) {
            mSubscriptionStatus = subscriptionResponse;
            return true;
        }

        return false;
    }

    // Not called: trial auto-activation is disabled.
    private void autoActivateTrial() {
        TrialStatus status = PolicyManager.getTrialStatus(mTrialStatus);

        if (status == TrialStatus.EXPIRED || status == TrialStatus.ACTIVATED) {
            Log.d("mERP", "Ignore auto-subscription for " + status + " trial.");
            return;
        }

        MerpAppServiceListener<CheckTrialResponse> listener = new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                mTrialStatus = response;
            }

            @Override
            public void fail() {

            }
        };

        mService.activateTrial(DeviceUtil.generateDeviceId(mContext), listener, false);
    }

    /**
     * Queries identifiers in map order. For identifiers A, B and C where A is EXPIRED and B is
     * ACTIVATED, the loop breaks at B, C is never queried, and B is selected and cached.
     */
    private void checkSubscription(Map<String, String> deviceIds) {
        BaseResponse<CheckTrialResponse> trialResponse = mTrialStatus;

        TrialStatus status = PolicyManager.getTrialStatus(trialResponse);

        // A transport failure on any identifier ends the check at once and leaves
        // mSubscriptionStatus unset.
        AtomicBoolean mFail = new AtomicBoolean(false);
        // One holder is reused across iterations, so after the first response it always keeps the
        // most recent one and the null check only skips leading identifiers with no response.
        AtomicResult<BaseResponse<CheckLicenseResponse>> operationResult = new AtomicResult<>();

        final List<BaseResponse<CheckLicenseResponse>> activatedSubscription = new ArrayList<>();
        final List<BaseResponse<CheckLicenseResponse>> expiredSubscription = new ArrayList<>();

        MerpAppServiceListener<CheckLicenseResponse> listener = new MerpAppServiceListener<CheckLicenseResponse>() {
            @Override
            public void success(BaseResponse<CheckLicenseResponse> response) {
                Log.d("mERP", "... subscription " + response.getStatus());
                operationResult.setResult(response);
            }

            @Override
            public void fail() {
                mFail.set(true);
            }
        };

        for (Map.Entry<String, String> entry : deviceIds.entrySet()) {
            mService.checkSubscriptionStatus(entry.getValue(), listener, false);

            if (mFail.get())
                return;

            if (operationResult.getResult() == null)
                continue;

            // An error response stops the check and leaves mSubscriptionStatus unset; only mError
            // carries the outcome.
            if (operationResult.getResult().isError()) {
                mError = operationResult.getResult().getError();
                return;
            }

            SubscriptionStatus subscriptionStatus = PolicyManager.getSubscriptionStatus(operationResult.getResult());
            if (subscriptionStatus == SubscriptionStatus.ACTIVATED) {
                activatedSubscription.add(operationResult.getResult());
                break;
            } else if (subscriptionStatus == SubscriptionStatus.EXPIRED) {
                expiredSubscription.add(operationResult.getResult());
            }
        }

        BaseResponse<CheckLicenseResponse> selectedResponse;
        if (!activatedSubscription.isEmpty()) {
            selectedResponse = activatedSubscription.get(0);
            mSubscriptionStatus = selectedResponse;

            MerpAppPreference.storeSubscriptionStatus(mContext, selectedResponse);
        } else if (!expiredSubscription.isEmpty()) {
            selectedResponse = expiredSubscription.get(0);
            mSubscriptionStatus = selectedResponse;

            // An expired result is kept in memory, but the cache is reset instead of storing it.
            MerpAppPreference.resetSubscription(mContext);
        } else {
            // Neither activated nor expired: the last response seen is used, which is null if no
            // identifier produced one.
            selectedResponse = operationResult.getResult();
            mSubscriptionStatus = selectedResponse;
        }
    }

    private void checkTrial(Map<String, String> deviceIds) {
        AtomicBoolean mFail = new AtomicBoolean(false);
        AtomicResult<BaseResponse<CheckTrialResponse>> operationResult = new AtomicResult<>();

        final List<BaseResponse<CheckTrialResponse>> activatedTrial = new ArrayList<>();
        final List<BaseResponse<CheckTrialResponse>> expiredTrial = new ArrayList<>();

        MerpAppServiceListener<CheckTrialResponse> listener = new MerpAppServiceListener<CheckTrialResponse>() {
            @Override
            public void success(BaseResponse<CheckTrialResponse> response) {
                Log.d("mERP", "... trial " + response.getStatus());
                operationResult.setResult(response);
            }

            @Override
            public void fail() {
                mFail.set(true);
            }
        };

        for (Map.Entry<String, String> entry : deviceIds.entrySet()) {

            mService.checkTrialStatus(entry.getValue(), listener, false);

            if (mFail.get())
                return;

            if (operationResult.getResult() == null)
                continue;

            if (operationResult.getResult().isError()) {
                mError = operationResult.getResult().getError();
                return;
            }

            TrialStatus status = PolicyManager.getTrialStatus(operationResult.getResult());
            if (status == TrialStatus.ACTIVATED) {
                activatedTrial.add(operationResult.getResult());
                break;
            } else if (status == TrialStatus.EXPIRED) {
                expiredTrial.add(operationResult.getResult());
            }
        }

        BaseResponse<CheckTrialResponse> selectedResponse;
        if (!activatedTrial.isEmpty()) {
            selectedResponse = activatedTrial.get(0);
            mTrialStatus = selectedResponse;

            MerpAppPreference.storeTrialStatus(mContext, selectedResponse);
        } else if (!expiredTrial.isEmpty()) {
            selectedResponse = expiredTrial.get(0);
            mTrialStatus = selectedResponse;

            MerpAppPreference.resetTrial(mContext);
        } else {
            selectedResponse = operationResult.getResult();
            mTrialStatus = selectedResponse;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread; with no listener the results are discarded.
        if (mListener == null)
            return;

        // Success is reported even with mError set, leaving the caller to decide; fail is reported
        // only when both responses are null.
        if (mTrialStatus != null || mSubscriptionStatus != null)
            mListener.success(mTrialStatus, mSubscriptionStatus, mError);
        else
            mListener.fail();
    }

    /**
     * Callbacks from onPostExecute: success may carry a null trial or subscription response, and
     * fail means neither response was obtained.
     */
    public interface PolicyCheckListener {
        void success(BaseResponse<CheckTrialResponse> trialStatusResponse,
                     BaseResponse<CheckLicenseResponse> subscriptionStatusResponse,
                     ResponseError error);

        void fail();
    }
}
