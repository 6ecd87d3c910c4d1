/*
 * Wraps the license-server HTTP calls behind a process-wide singleton: init builds one Retrofit
 * client from the stored server host and one instance holding the context, and shared returns that
 * instance or throws until init has run. The license methods send GET requests to the base URL
 * itself, choose the server action through the edd_action query parameter, and attach the stored
 * product id, device details and a UTC timestamp. getAllProduct fetches the product id by package
 * name and stores it for the later calls. Every call is asynchronous and reports through the
 * caller's listener, and a null body counts as a failure.
 */
package com.bririzo.merp.enterprise.edd;

import android.content.Context;
import android.os.Build;

import com.bririzo.merp.R;
import com.bririzo.merp.enterprise.VentorLicensePreference;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.enterprise.edd.response.CheckVersion;
import com.bririzo.merp.enterprise.edd.response.ProductItem;
import com.bririzo.merp.util.ErpPreference;
import com.bririzo.merp.util.Logger;
import com.bririzo.merp.util.ValueHelper;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class VentorAppService {
    private static final String GET_PRODUCT_ID = "wp-json/ventorapp/v1/products";

    private Context mContext;

    /**
     * All calls go through one shared API service instance.
     * This avoids creating a new Retrofit service for each call.
     */
    private static APIService service;

    private static final String PARAM_EDD_ACTION = "edd_action";
    private static final String ACTIVATE_LICENSE = "activate_license";
    private static final String DEACTIVATE_LICENSE = "deactivate_license";
    private static final String CHECK_LICENSE = "check_license";
    private static final String GET_VERSION = "get_version";
    private static final String PARAM_ITEM_ID = "item_id";
    private static final String PARAM_LICENSE = "license";
    private static final String PARAM_DEVICE_NOTE = "device_note";
    private static final String PARAM_DEVICE_NAME = "device_name";
    private static final String PARAM_URL = "url";
    private static final String PARAM_PACKAGE_NAME = "package_name";
    private static final String PARAM_LAST_LOGIN_DATE = "last_login_date";

    //Singleton
    private static VentorAppService INSTANCE;

    /**
     * VentorAppService initialization
     */
    public static void init(Context ctx) {
        // The host is read only once, here, so a later change to the stored host takes effect only
        // after init runs again. Retrofit's build throws if the base URL has a path that does not
        // end in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(VentorLicensePreference.getServerHost(ctx))
                .addConverterFactory(GsonCustomConverterFactory.create())
                .build();
        service = retrofit.create(APIService.class);
        // Both statics are replaced together, so calling init again swaps the client and the
        // context for every later shared caller.
        INSTANCE = new VentorAppService();
        INSTANCE.mContext = ctx;
    }

    /**
     * Uses checkSubscription, which sends no license parameter, when ValueHelper.isEmpty reports
     * the code empty. Otherwise it sends the code as the license through request.
     */
    public void checkSubscriptionStatus(String url, String code,
                                        final EddLicensingManager.VentorAppServiceListener listener) {
        Logger.d("mERP", "Remote call: checkSubscriptionStatus for device: " + url);
        Callback<ActivateLicense> callback = new Callback<ActivateLicense>() {
            @Override
            public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                // onResponse also runs for HTTP error statuses. Retrofit leaves the body null for
                // those, so they end up in the fail branch.
                Logger.d("mERP", "Url: " + response.raw().request().url());
                if (response.body() != null)
                    listener.success(response.body());
                else
                    listener.fail(mContext.getString(R.string.message_failed_to_load));
            }

            @Override
            public void onFailure(Call<ActivateLicense> call, Throwable t) {
                Logger.d("mERP", "onFailure Url: " + call.request().url());
                listener.fail(t.getMessage());
            }
        };

        String deviceNote = ErpPreference.getDeviceNote(mContext);
        // Spaces become underscores so the name is a single token. For example, manufacturer
        // "Maker" and model "Tab 8" give "Maker_Tab_8".
        String deviceName = (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll(" ", "_");
        if (ValueHelper.isEmpty(code)) {
            service.checkSubscription(CHECK_LICENSE, getItemKey(), url, deviceNote, deviceName, getDateTimeIso8601()).enqueue(callback);
        } else {
            service.request(CHECK_LICENSE, getItemKey(), code,
                    url, deviceNote, deviceName, getDateTimeIso8601()).enqueue(callback);
        }
    }

    /**
     * Sends activate_license with the given code. The result is handled the same way as in
     * checkSubscriptionStatus: a non-null body means success, and anything else is reported as a
     * failure.
     */
    public void activateLicense(String url, String code,
                                final EddLicensingManager.VentorAppServiceListener listener) {
        Logger.d("mERP", "Remote call: activateLicense");
        String deviceNote = ErpPreference.getDeviceNote(mContext);
        String deviceName = (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll(" ", "_");
        service.request(ACTIVATE_LICENSE, getItemKey(), code,
                url, deviceNote, deviceName, getDateTimeIso8601()).enqueue(new Callback<ActivateLicense>() {
            @Override
            public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                Logger.d("mERP", "onResponse Url: " + call.request().url());
                if (response.body() != null) {
                    listener.success(response.body());
                } else {
                    listener.fail(mContext.getString(R.string.message_failed_to_load));
                }
            }

            @Override
            public void onFailure(Call<ActivateLicense> call, Throwable t) {
                Logger.d("mERP", "onFailure Url: " + call.request().url());
                Logger.d("mERP", "onFailure: " + t.toString());
                listener.fail(t.getMessage());
            }
        });
    }

    /**
     * Sends only the action, product id, license and url, with no device fields or timestamp, and
     * passes the parsed CheckVersion to the listener.
     */
    public void getVersion(String url, String code,
                           final EddLicensingManager.CheckVersionListener listener) {
        Logger.d("mERP", "Remote call: getVersion");
        service.requestVersion(GET_VERSION, getItemKey(), code, url).enqueue(new Callback<CheckVersion>() {
            @Override
            public void onResponse(Call<CheckVersion> call, Response<CheckVersion> response) {
                Logger.d("mERP", "onResponse Url: " + call.request().url());
                if (response.body() != null) {
                    listener.success(response.body());
                } else {
                    listener.fail(mContext.getString(R.string.message_failed_to_load));
                }
            }

            @Override
            public void onFailure(Call<CheckVersion> call, Throwable t) {
                Logger.d("mERP", "onFailure Url: " + call.request().url());
                Logger.d("mERP", "onFailure: " + t.toString());
                listener.fail(t.getMessage());
            }
        });
    }

    /**
     * Read fresh on each call, so every request carries whatever product id getAllProduct last
     * stored.
     */
    private int getItemKey() {
        return VentorLicensePreference.getProductId(mContext);
    }

    private String getDateTimeIso8601() {
        // ZonedDateTime in UTC prints as date, "T", time and a trailing "Z" offset. The
        // replacements turn this into "date time", where the seconds and fraction appear only as
        // far as the clock value needs them.
        return ZonedDateTime.now( ZoneOffset.UTC ).toString().replace("T", " ").replace("Z", "");
    }

    /**
     * Unlike the other license calls, this one logs nothing, and a null body is reported with an
     * empty message.
     */
    public void deactivateLicense(String url, String code,
                                  final EddLicensingManager.VentorAppServiceListener listener) {
        String deviceNote = ErpPreference.getDeviceNote(mContext);
        String deviceName = (Build.MANUFACTURER + "_" + Build.MODEL).replaceAll(" ", "_");
        service.request(DEACTIVATE_LICENSE, getItemKey(), code,
                url, deviceNote, deviceName, getDateTimeIso8601()).enqueue(new Callback<ActivateLicense>() {
            @Override
            public void onResponse(Call<ActivateLicense> call, Response<ActivateLicense> response) {
                if (response.body() != null) {
                    listener.success(response.body());
                } else {
                    listener.fail("");
                }
            }

            @Override
            public void onFailure(Call<ActivateLicense> call, Throwable t) {
                listener.fail(t.getMessage());
            }
        });
    }

    /**
     * Posts a fixed package name and, on a valid reply, stores the returned id that getItemKey
     * later sends as item_id.
     */
    public void getAllProduct(EddLicensingManager.ProductIdListener listener) {
        service.getProductId("com.bririzo.merp.warehouse.enterprise").enqueue(new Callback<ProductItem>() {
            @Override
            public void onResponse(Call<ProductItem> call, Response<ProductItem> response) {
                // A reply is accepted only when the body exists, has a package name and has a
                // positive id. An id of 0 counts as invalid.
                if (response.body() != null && response.body().getPackageName() != null && response.body().getId() > 0) {
                    VentorLicensePreference.setProductId(mContext, response.body().getId());
                    listener.success();
                } else {
                    listener.fail(mContext.getString(R.string.toast_not_valid_product));
                    // The listener is told about the failure before the stored id is cleared, so a
                    // synchronous read inside fail still sees the old value.
                    VentorLicensePreference.resetProductId(mContext);
                }
            }

            @Override
            public void onFailure(Call<ProductItem> call, Throwable t) {
                // The server message is formatted in only when the throwable has text. Otherwise
                // the generic loading error is shown.
                if (!ValueHelper.isEmpty(t.getMessage())) {
                    listener.fail(mContext.getString(R.string.server_error_format, t.getMessage()));
                } else {
                    listener.fail(mContext.getString(R.string.loading_product_error));
                }
            }
        });
    }

    /**
     * Returns the instance created by the most recent init.
     */
    public static VentorAppService shared()
    {
        // NOTE: have to call init first
        if (INSTANCE != null)
            return INSTANCE;

        throw new IllegalStateException("VentorAppService not initialized. Did you forget call init(context)?");
    }

    /**
     * Retrofit configuration for license server calls.
     */
    public interface APIService {
        /**
         * GET "." resolves to the base URL itself, so activation, deactivation and checks all
         * share one endpoint and differ only in edd_action. Retrofit leaves out any query
         * parameter whose value is null.
         */
        @GET(".")
        Call<ActivateLicense> request(
                @Query(PARAM_EDD_ACTION) String method,
                @Query(PARAM_ITEM_ID) int itemId,
                @Query(PARAM_LICENSE) String license,
                @Query(PARAM_URL) String url,
                @Query(PARAM_DEVICE_NOTE) String deviceNote,
                @Query(PARAM_DEVICE_NAME) String deviceName,
                @Query(PARAM_LAST_LOGIN_DATE) String lastLoginDate);

        /**
         * Same query as request but without the license parameter, for checks made when no license
         * code is known.
         */
        @GET(".")
        Call<ActivateLicense> checkSubscription(
                @Query(PARAM_EDD_ACTION) String method,
                @Query(PARAM_ITEM_ID) int itemId,
                @Query(PARAM_URL) String url,
                @Query(PARAM_DEVICE_NOTE) String deviceNote,
                @Query(PARAM_DEVICE_NAME) String deviceName,
                @Query(PARAM_LAST_LOGIN_DATE) String lastLoginDate);

        @GET(".")
        Call<CheckVersion> requestVersion(
                @Query(PARAM_EDD_ACTION) String method,
                @Query(PARAM_ITEM_ID) int itemId,
                @Query(PARAM_LICENSE) String license,
                @Query(PARAM_URL) String url);

        /**
         * Relative path, resolved against the server host. The package name goes in the form-encoded
         * POST body, not the query.
         */
        @FormUrlEncoded
        @POST(GET_PRODUCT_ID)
        Call<ProductItem> getProductId(@Field(PARAM_PACKAGE_NAME) String packageName);
    }

    public interface UpdateListener {
        void onSuccess(CheckVersion checkVersion);
        void finish(boolean isSuccess);
    }
}
