/*
 * Caches license and trial check responses in the default shared preferences and tracks the time
 * of the last server connection. Each store method serializes the response to JSON, wraps it in a
 * MerpAppHolder with the write time and a renew deadline, and saves that holder under its key. The
 * matching get method returns the response only while that deadline lies ahead; otherwise it
 * removes the entry and returns null, so the caller asks the server again. getExpireDate reuses
 * the stored subscription holder to turn a relative expiry into an absolute time.
 */
package com.bririzo.merp.enterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririzo.merp.enterprise.dto.response.BaseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckLicenseResponse;
import com.bririzo.merp.enterprise.dto.response.CheckTrialResponse;
import com.bririzo.merp.util.GsonHelper;
import com.bririzo.merp.util.ValueHelper;

import java.lang.reflect.Type;

public class MerpAppPreference {

    private static final String KEY_SUBSCRIPTION_DELAY = "KEY_SUBSCRIPTION_DELAY";
    private static final String KEY_TRIAL_DELAY = "KEY_TRIAL_DELAY";
    private static final String LAST_CONNECTION = "LAST_CONNECTION";

    /**
     * JSON envelope saved under each key: json is the serialized response, writeTime is the epoch
     * millis when it was saved, and renewTime is the epoch millis after which the cached copy is
     * stale.
     */
    private static class MerpAppHolder {
        String json;
        long renewTime;
        long writeTime;
    }


    public static BaseResponse<CheckLicenseResponse> getSubscriptionStatus(Context context) {
        SharedPreferences merpAppPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (merpAppPref.contains(KEY_SUBSCRIPTION_DELAY)) {
            String holderJson = merpAppPref.getString(KEY_SUBSCRIPTION_DELAY, null);
            if (ValueHelper.isEmpty(holderJson)) {
                return null;
            }
            MerpAppHolder holder = GsonHelper.getGson().fromJson(holderJson, MerpAppHolder.class);
            // Once renewTime has passed, the entry is dropped and null is returned. Dropping it
            // through resetSubscription also clears LAST_CONNECTION.
            if (holder.renewTime < System.currentTimeMillis()) {
                resetSubscription(context);
                return null;
            }
            // The TypeToken keeps the generic arguments, so Gson rebuilds a CheckLicenseResponse
            // inside the BaseResponse instead of a plain map.
            Type type = new TypeToken<BaseResponse<CheckLicenseResponse>>() {
            }.getType();
            return GsonHelper.getGson().fromJson(holder.json, type);
        }
        return null;
    }

    public static BaseResponse<CheckTrialResponse> getTrialStatus(Context context) {
        SharedPreferences merpAppPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (merpAppPref.contains(KEY_TRIAL_DELAY)) {
            String holderJson = merpAppPref.getString(KEY_TRIAL_DELAY, null);
            if (ValueHelper.isEmpty(holderJson)) {
                return null;
            }
            MerpAppHolder holder = GsonHelper.getGson().fromJson(holderJson, MerpAppHolder.class);
            if (holder.renewTime < System.currentTimeMillis()) {
                // Unlike the subscription path, an expired trial entry leaves LAST_CONNECTION
                // untouched.
                resetTrial(context);
                return null;
            }
            Type type = new TypeToken<BaseResponse<CheckTrialResponse>>() {
            }.getType();
            return GsonHelper.getGson().fromJson(holder.json, type);
        }
        return null;
    }


    public static long getExpireDate(Context context) {
        SharedPreferences merpAppPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (merpAppPref.contains(KEY_SUBSCRIPTION_DELAY)) {
            String holderJson = merpAppPref.getString(KEY_SUBSCRIPTION_DELAY, null);
            if (!ValueHelper.isEmpty(holderJson)) {
                MerpAppHolder holder = GsonHelper.getGson().fromJson(holderJson, MerpAppHolder.class);
                BaseResponse<CheckLicenseResponse> res = GsonHelper.getGson().fromJson(holder.json,
                        new TypeToken<BaseResponse<CheckLicenseResponse>>() {
                        }.getType());
                // Only report an expiry date when it is less than 14 days away
                if (res.getResult().getExpireTime() < 1209600L) {
                    // expireTime counts seconds from the moment of writing, so it is scaled to
                    // millis and added to writeTime. For example, a holder written at 1,000,000 ms
                    // with expireTime 3600 gives 1,000,000 + 3,600,000 = 4,600,000.
                    return holder.writeTime + (res.getResult().getExpireTime() * 1000L);
                }
            }
        }
        // -1 covers three cases: no stored subscription, an empty stored value, and an expiry
        // 1,209,600 seconds or more away.
        return -1;
    }


    public static void storeSubscriptionStatus(Context context, BaseResponse<CheckLicenseResponse> res) {
        Gson gson = GsonHelper.getGson();
        CheckLicenseResponse response = res.getResult();
        String responseJson = gson.toJson(res);
        MerpAppHolder holder = new MerpAppHolder();
        holder.json = responseJson;
        holder.writeTime = System.currentTimeMillis();
        // getCheckDelay is in seconds. A delay of 600 written at time T renews at T + 600,000 ms
        // unless expiry comes sooner.
        holder.renewTime = holder.writeTime + (response.getCheckDelay() * 1000L);
        long expire = holder.writeTime + (response.getExpireTime() * 1000L);
        // For example, a checkDelay of 86400 with an expireTime of 3600 caps renewTime at
        // writeTime + 3,600,000.
        if (holder.renewTime > expire) {
            holder.renewTime = expire;        //We need to renew at the time of expiration
        }

        String holderJson = gson.toJson(holder);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                KEY_SUBSCRIPTION_DELAY, holderJson).apply();
    }

    public static void storeTrialStatus(Context context, BaseResponse<CheckTrialResponse> res) {
        Gson gson = GsonHelper.getGson();
        String responseJson = gson.toJson(res);
        CheckTrialResponse response = res.getResult();
        MerpAppHolder holder = new MerpAppHolder();
        holder.json = responseJson;
        holder.writeTime = System.currentTimeMillis();
        // Trial status is rechecked once a day
        holder.renewTime = holder.writeTime + 86400000L;
        long expire = holder.writeTime + (response.getExpireTime() * 1000L);
        if (holder.renewTime > expire) {
            holder.renewTime = expire;        //We need to renew at the time of expiration
        }

        String holderJson = gson.toJson(holder);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                KEY_TRIAL_DELAY, holderJson).apply();
    }

    public static void resetSubscription(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_SUBSCRIPTION_DELAY).apply();
        // Clearing LAST_CONNECTION makes the next serverIsNotAvailableLongTime call start a fresh
        // five-day window.
        resetLastConnection(context);
    }

    public static void resetTrial(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_TRIAL_DELAY).apply();
    }

    public static void resetLastConnection(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(LAST_CONNECTION).apply();
    }

    /**
     * @return true if app should work as paid version, false if low limits
     */
    public static boolean serverIsNotAvailableLongTime(Context context) {
        SharedPreferences merpAppPref = PreferenceManager.getDefaultSharedPreferences(
                context);
        if (merpAppPref.contains(LAST_CONNECTION)) {
            // The window is 432,000,000 ms, which still fits in int arithmetic. With a stored time
            // T, a call at T + 4 days returns true and a call at T + 5 days returns false.
            long restrictionTime = 1000 *  // seconds to millis
                    60 * // minutes to seconds
                    60 * // hours to minutes
                    24 * //days to hours
                    5;
            long connectionTime = System.currentTimeMillis();
            long excludedTime = merpAppPref.getLong(LAST_CONNECTION, 0);
            if (connectionTime < excludedTime + restrictionTime) {
                return true;
            } else {
                return false;
            }
        } else {
            // When no time is stored, the current time is recorded as the start of the window and
            // the call counts as inside it.
            long connectionTime = System.currentTimeMillis();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
                    LAST_CONNECTION, connectionTime).apply();
            return true;
        }
    }

}
