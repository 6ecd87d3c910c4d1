/*
 * Answers internal transfer options from a server-provided settings map. Boolean keys default to
 * false, the owner and package buttons also need the matching tracking preference, and the save
 * prompt returns a normalized string.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.R;
import com.bririzo.merp.util.ErpPreference;

import java.util.Locale;
import java.util.Map;

public class InternalTransferSettings {
    public Map<String, Object> settings;
    private final Context mContext;

    public InternalTransferSettings(Map<String, Object> settings, Context context) {
        this.settings = settings;
        this.mContext = context;
    }

    public boolean isAllowMoveMultipleItems() {
        return getOrDefault("move_multiple_products_key");
    }

    public boolean isHoldSrcLocation() {
        return getOrDefault("hold_source_location_key");
    }

    public boolean isHoldDestLocation() {
        return getOrDefault("hold_destination_location_key");
    }

    public boolean isAutoFillSrcLocation() {
        return getOrDefault("apply_source_location_key");
    }

    public boolean isAllowMoveMore() {
        return getOrDefault("allow_move_more");
    }

    public boolean isLotForLocation() {
        return getOrDefault("lot_for_location");
    }

    public boolean isOwnerButtonVisible() {
        return getOrDefault("owner_button_key") && ErpPreference.isTrackingOwner(mContext);
    }

    public boolean isPackageButtonVisible() {
        return getOrDefault("package_button_key") && ErpPreference.isTrackingPackage(mContext);
    }

    public String askSaveInternalTransfer() {
        return getValue("ask_save_internal_transfer");
    }

    /**
     * Unlike isPackageButtonVisible, this does not check package tracking.
     */
    public boolean isAllowCreatingPackages() {
        return getOrDefault("create_package_button_key");
    }

    public boolean isAutofillItemQuantity() {
        return getOrDefault("autofill_item_quantity");
    }

    /**
     * Missing keys and null values give false; a value of any type other than Boolean makes the
     * cast throw ClassCastException.
     */
    private boolean getOrDefault(String key) {
        boolean defaultValue = false;

        if (settings != null && settings.containsKey(key)) {
            Boolean val = (Boolean) settings.get(key);
            if (val != null) {
                return val;
            }
        }

        return defaultValue;
    }

    /**
     * Only String values are used: they are lowercased and underscores become spaces, so
     * Some_Value becomes some value.
     */
    private String getValue(String key) {
        Object val;

        if (settings != null && settings.containsKey(key)) {
            val = settings.get(key);
            if (val instanceof String) {
                return ((String) val).toLowerCase(Locale.ROOT).replace("_", " ");
            }
        }

        // Missing, null or non-String values fall back to the ask_every_time string resource,
        // lowercased to match the normalized form.
        return mContext.getString(R.string.ask_every_time).toLowerCase(Locale.ROOT);
    }
}
