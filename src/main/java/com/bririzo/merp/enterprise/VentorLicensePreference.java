/*
 * Persists licensing state in the app's default SharedPreferences. This covers the license code,
 * the last server response (wrapped with write and renew timestamps), the device and product IDs,
 * the license server host and a last-connection stamp. Writes use apply, so they complete
 * asynchronously. Storing a new server response clears the last-connection stamp, which restarts
 * the one-day window that isLastConnectionLessThanDayAgo measures.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.enterprise.edd.response.ActivateLicense;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

public class VentorLicensePreference {

    private static final String KEY_LICENSE = "KEY_LICENSE";
    private static final String KEY_SUBSCRIPTION_DELAY = "KEY_SUBSCRIPTION_DELAY_CHECKING";
    private static final String DEVICE_ID = "device_id";
    private static final String PRODUCT_ID = "product_id";
    private static final String LAST_CONNECTION = "LAST_CONNECTION";
    private static final String SERVER_HOST = "LICENSE_SERVER_HOST";
    private static final String DEFAULT_SERVER_HOST = "https://licensing.example";

    /**
     * The licence server's address, scheme and host with no trailing slash.
     */
    public static String getServerHost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SERVER_HOST, DEFAULT_SERVER_HOST);
    }

    public static void storeSubscriptionStatus(Context context, ActivateLicense license) {
        Gson gson = GsonHelper.getGson();
        String jsonLicense = gson.toJson(license);
        MerpAppHolder appHolder = new MerpAppHolder();
        appHolder.json = jsonLicense;
        long time = System.currentTimeMillis();
        appHolder.writeTime = time;
        // The renew time is seven days after the write: 1000*60*60*24*7 = 604,800,000 ms, which
        // still fits in an int.
        appHolder.renewTime = time + 1000 * 60 * 60 * 24 * 7;
        String jsonHolder = gson.toJson(appHolder);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_SUBSCRIPTION_DELAY, jsonHolder).apply();
        resetLastConnection(context);
    }

    /**
     * Decodes twice, first the holder and then the license JSON inside it. Returns null when no
     * response was ever stored or resetSubscription removed it.
     */
    public static ActivateLicense getSubscriptionStatus(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(KEY_SUBSCRIPTION_DELAY)) {
            MerpAppHolder appHolder = GsonHelper.getGson().fromJson(preferences.getString(KEY_SUBSCRIPTION_DELAY, null), MerpAppHolder.class);
            ActivateLicense subscription = GsonHelper.getGson().fromJson(appHolder.json,  new TypeToken<ActivateLicense>(){}.getType());
            return subscription;
        }
        return null;
    }

    public static String getExpireDate(Context context) {
        ActivateLicense license = VentorLicensePreference.getSubscriptionStatus(context);
        String expires = "";
        // The expiry string is returned only for a successful license with less than three days
        // (259,200,000 ms) left, including one already past. Otherwise the result is empty.
        if (license != null && license.getSuccess() && ValueHelper.stringDateToMillis(license.getExpires()) - System.currentTimeMillis() < 1000 * 60 * 60 * 24 * 3) {
            expires = license.getExpires();
        }
        return expires;
    }

    public static void storeLicense(Context context, String licenseCode) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LICENSE, licenseCode).apply();
    }

    public static String getLicense(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LICENSE, null);
    }

    /**
     * Removes the license code and the stored response together, but keeps the device ID, product
     * ID and last-connection stamp.
     */
    public static void resetSubscription(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_LICENSE).remove(KEY_SUBSCRIPTION_DELAY).apply();
    }

    public static void setDeviceId(Context context, String deviceId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(DEVICE_ID, deviceId).apply();
    }

    public static String getDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_ID, null);
    }

    public static void setProductId(Context context, int productId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PRODUCT_ID, productId).apply();
    }

    public static void resetProductId(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PRODUCT_ID).apply();
    }

    public static int getProductId(Context context) {
        // -1 means no product ID has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PRODUCT_ID, -1);
    }

    public static void resetLastConnection(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(LAST_CONNECTION).apply();
    }

    /**
     * When no stamp exists, the call records the current time T and returns true. After that it
     * returns true while now < T + 86,400,000 ms, then false until resetLastConnection runs. A
     * true result does not refresh the stamp, so the window starts at the first call after a
     * reset.
     */
    public static boolean isLastConnectionLessThanDayAgo(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains(LAST_CONNECTION)) {
            long lastConnection = preferences.getLong(LAST_CONNECTION, 0);
            return System.currentTimeMillis() < lastConnection + (1000 * 60 * 60 * 24);
        }
        long connectionTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CONNECTION, connectionTime).apply();
        return true;
    }

    /**
     * Gson serialises these fields directly; json holds the license response as its own JSON
     * string.
     */
    private static class MerpAppHolder {
        String json;
        long writeTime;
        long renewTime;
    }

}
