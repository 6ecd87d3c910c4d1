/*
 * Saves per-SKU billing assignment state in the default SharedPreferences. storeSkuStatus
 * serializes the Assignment to JSON, wraps it with write and renewal times, and stores that holder
 * under "sku_" plus the SKU code; resetSkuStatus removes the same key.
 */
package com.bririzo.merp.billing;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.bririzo.merp.billing.remote.model.Assignment;
import com.bririzo.merp.util.GsonHelper;

public class MerpAppBillingPreference {

    private static final String KEY_SKU = "sku_";

    public static void storeSkuStatus(Context context, ProductSku sku, Assignment assignment) {
        Gson gson = GsonHelper.getGson();
        String assignmentJson = gson.toJson(assignment);
        MerpAppHolder holder = new MerpAppHolder();
        holder.sku = sku.sku;
        holder.json = assignmentJson;
        holder.writeTime = System.currentTimeMillis();
        // 86,400,000 ms is 24 hours; written at 1,000 ms, renewTime becomes 86,401,000.
        holder.renewTime = holder.writeTime + 86400000L;

        // The assignment JSON is nested as a string field, so it is escaped inside this second
        // JSON document.
        String assHolder = gson.toJson(holder);

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_SKU + sku.sku, assHolder)
                .apply();
    }

    public static void resetSkuStatus(Context context, ProductSku sku) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(KEY_SKU + sku.sku)
                .apply();
    }

    public static Assignment getSkuStatus(Context context, ProductSku sku) {
        return null;
    }

    private static class MerpAppHolder {
        String sku;
        String json;
        long writeTime;
        long renewTime;
    }
}
