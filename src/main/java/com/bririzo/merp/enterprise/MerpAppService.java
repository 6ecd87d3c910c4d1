/*
 * Talks to the license server through one instance that init creates and shared returns. init must
 * run first, otherwise shared throws. Each call serializes a request DTO and passes it to
 * postRequest from ERPBaseService, together with a MerpApiResponseListener whose parseResponse
 * turns the reply into the matching BaseResponse type. That listener then forwards the result to
 * the caller's MerpAppServiceListener as success or fail. The host comes from getHost.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.bririzo.merp.enterprise.dto.request.ActivateLicenseRequest;
import com.bririzo.merp.enterprise.dto.request.CheckLicenseRequest;
import com.bririzo.merp.enterprise.dto.request.CheckVersionRequest;
import com.bririzo.merp.enterprise.dto.request.DeactivateRequest;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.enterprise.dto.response.CheckVersionResponse;
import com.bririzo.merp.enterprise.dto.response.DeactivateResponse;
import com.bririzo.merp.remote.ERPBaseService;
import com.bririzo.merp.util.AnalyticsUtil;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class MerpAppService extends ERPBaseService {

    /**
     * Appended to each endpoint path below.
     */
    public static final String API_POSTFIX = ".php";
    private static final String API_CHECK_FOR_UPDATES = "/api/check_version" + API_POSTFIX;
    private static final String API_CHECK_SUBSCRIPTION = "/api/check_license" + API_POSTFIX;
    private static final String API_ACTIVATE_SUBSCRIPTION = "/api/activate_license" + API_POSTFIX;
    private static final String API_DEACTIVATE_SUBSCRIPTION = "/api/deactivate_license" + API_POSTFIX;
    private static final String API_CHECK_TRIAL = "/api/check_trial" + API_POSTFIX;
    private static final String API_ACTIVATE_TRIAL = "/api/activate_trial" + API_POSTFIX;
    private static final String API_GET_BANNER = "/api/get_banner" + API_POSTFIX;

    /**
     * Package name sent with version, activation and deactivation requests, and also used to look
     * up the installed version code.
     */
    private static final String APP_PACKAGE = "com.bririzo.merp.warehouse.enterprise";

    /**
     * Assigned by init and replaced on every later call to init.
     */
    private static MerpAppService INSTANCE;

    public static void init(Context context) {
        // One persistent cookie store is shared by the async and sync clients, so cookies set
        // through either client are sent by both. Each client gets a 5000 ms timeout and accepts
        // circular redirects.
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookieStore);
        client.setTimeout(5000);
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        SyncHttpClient syncClient = new SyncHttpClient();
        syncClient.setCookieStore(cookieStore);
        syncClient.setTimeout(5000);
        syncClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        INSTANCE = new MerpAppService(context, client,syncClient);
    }

    public static MerpAppService shared() {
        if (INSTANCE == null) {
            throw new IllegalStateException("MerpAppService not initialized. " +
                    "Did you forget call init(context)?");
        }
        return INSTANCE;
    }

    private MerpAppService(Context context, AsyncHttpClient httpClient, SyncHttpClient syncHttpClient) {
        super(context, httpClient,syncHttpClient);
    }

    public void checkForUpdates(Context context, MerpAppServiceListener<CheckVersionResponse> listener) {
        CheckVersionRequest request = new CheckVersionRequest();
        request.setPackage(APP_PACKAGE);
        // If the package is not installed, the error is logged, the version is left unset and the
        // request is still sent.
        try {
            request.setVersion(context.getPackageManager()
                    .getPackageInfo(APP_PACKAGE, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AnalyticsUtil.shared().logError("Unable to get app version.", e);
        }
        // The trailing flag goes straight to postRequest; the overloads below let callers choose
        // it, while this call always passes true.
        postRequest(API_CHECK_FOR_UPDATES, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        Type type = new TypeToken<BaseResponse<CheckVersionResponse>>() {
                        }.getType();
                        return getGson().fromJson(responseText, type);
                    }
                }, true);
    }

    /**
     * Convenience overload that passes true as the postRequest flag.
     */
    public void checkSubscriptionStatus(String licenseKey, MerpAppServiceListener<CheckLicenseResponse> listener) {
        checkSubscriptionStatus(licenseKey, listener, true);
    }

    public void checkSubscriptionStatus(String licenseKey, MerpAppServiceListener<CheckLicenseResponse> listener, boolean isNeedShowDialogWhile) {
        CheckLicenseRequest request = new CheckLicenseRequest(licenseKey);
        // The type is built once per call and captured by the anonymous listener for parsing.
        final Type type = new TypeToken<BaseResponse<CheckLicenseResponse>>() {
        }.getType();
        postRequest(API_CHECK_SUBSCRIPTION, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        return getGson().fromJson(responseText, type);
                    }
                }, isNeedShowDialogWhile);
    }

    public void activateSubscription(String licenseKey, String deviceId, String deviceName, MerpAppServiceListener<CheckLicenseResponse> listener) {
        // Sends the fixed platform string android along with the OS release from
        // Build.VERSION.RELEASE.
        ActivateLicenseRequest request = new ActivateLicenseRequest(APP_PACKAGE, licenseKey,
                "android", deviceName, Build.VERSION.RELEASE, deviceId);
        final Type type = new TypeToken<BaseResponse<CheckLicenseResponse>>() {
        }.getType();
        postRequest(API_ACTIVATE_SUBSCRIPTION, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        return getGson().fromJson(responseText, type);
                    }
                }, true);
    }

    public void deactivateSubscription(String licenseKey, MerpAppServiceListener<DeactivateResponse> listener) {
        DeactivateRequest request = new DeactivateRequest(APP_PACKAGE, licenseKey);
        final Type type = new TypeToken<BaseResponse<DeactivateResponse>>() {
        }.getType();
        postRequest(API_DEACTIVATE_SUBSCRIPTION, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        return getGson().fromJson(responseText, type);
                    }
                }, true);
    }

    public void checkTrialStatus(String trialKey, MerpAppServiceListener<CheckTrialResponse> listener) {
        // Convenience overload that passes true as the postRequest flag.
        checkTrialStatus(trialKey, listener, true);
    }

    public void checkTrialStatus(String trialKey, MerpAppServiceListener<CheckTrialResponse> listener, boolean isShowWhileDialog) {
        // Trial checks reuse CheckLicenseRequest, carrying the trial key in place of a license
        // key.
        CheckLicenseRequest request = new CheckLicenseRequest(trialKey);
        final Type type = new TypeToken<BaseResponse<CheckTrialResponse>>() {
        }.getType();
        postRequest(API_CHECK_TRIAL, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        return getGson().fromJson(responseText, type);
                    }
                }, isShowWhileDialog);
    }

    public void activateTrial(String trialKey, MerpAppServiceListener<CheckTrialResponse> listener) {
        // Convenience overload that passes true as the postRequest flag.
        activateTrial(trialKey, listener, true);
    }

    public void activateTrial(String trialKey, MerpAppServiceListener<CheckTrialResponse> listener, boolean isShowWhileDialog) {
        // Trial activation also sends only the key, wrapped in a CheckLicenseRequest.
        CheckLicenseRequest request = new CheckLicenseRequest(trialKey);
        final Type type = new TypeToken<BaseResponse<CheckTrialResponse>>() {
        }.getType();
        postRequest(API_ACTIVATE_TRIAL, getGson().toJson(request),
                new MerpApiResponseListener(listener) {
                    @Override
                    public BaseResponse<?> parseResponse(String responseText) {
                        return getGson().fromJson(responseText, type);
                    }
                }, isShowWhileDialog);
    }

    @Override
    protected String getHost() {
        // The host is read from VentorLicensePreference using the context held by the base class.
        return VentorLicensePreference.getServerHost(mContext);
    }

    /**
     * Base for the per-call response handlers. Subclasses supply only parseResponse, and this
     * class turns each HTTP outcome into a success or fail call on the wrapped listener, skipping
     * both when that listener is null.
     */
    public static abstract class MerpApiResponseListener extends AsyncHttpResponseHandler {

        private MerpAppServiceListener mListener;

        public MerpApiResponseListener(MerpAppServiceListener listener) {
            mListener = listener;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (mListener != null) {
                // Decodes the body with the platform default charset.
                String responseText = new String(responseBody);
                Log.d("mERP", "MerpAppService response: " + responseText);
                BaseResponse<?> res;
                // A throwable from parsing or from the caller's success handler is logged as an
                // API error with the raw text and reported as fail, so it never escapes this
                // method.
                try {
                    res = parseResponse(responseText);
                    mListener.success(res);
                } catch (Throwable ex) {
                    AnalyticsUtil.shared()
                            .logEvent("API_ERROR", "MERPAPP.COM", responseText);
                    mListener.fail();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (mListener != null) {
                mListener.fail();
            }
        }

        /**
         * Each endpoint's subclass converts the raw text into its typed BaseResponse here; any
         * exception thrown here is treated as a failure.
         */
        abstract public BaseResponse<?> parseResponse(String reponseText);
    }

}
