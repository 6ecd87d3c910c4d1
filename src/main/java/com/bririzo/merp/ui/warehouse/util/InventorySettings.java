/*
 * Answers the inventory screen's boolean options by fixed keys and combines two of them with
 * app-wide tracking preferences from ErpPreference, read through the stored Context. Lookups
 * happen on every call, so the public settings map can be edited or swapped after construction. An
 * absent key, a null value or a null map all read as false.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

public class InventorySettings {

    public Map<String, Boolean> settings;
    private final Context context;

    public InventorySettings(Map<String, Boolean> settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * The owner button shows only when both this screen setting and owner tracking are on; either
     * one off hides it.
     */
    public boolean isOwnerButtonVisible() {
        return getOrDefault("owner_button_key") && ErpPreference.isTrackingOwner(context);
    }

    /**
     * Needs the screen setting and package tracking together, the same double condition as the
     * owner button.
     */
    public boolean isPackageButtonVisible() {
        return getOrDefault("package_button_key") && ErpPreference.isTrackingPackage(context);
    }

    public boolean isAllowCreatingPackages() {
        return getOrDefault("create_package_button_key");
    }

    public boolean isHoldLocation() {
        return getOrDefault("hold_inventory_location");
    }

    public boolean isAutoFillLocation() {
        return getOrDefault("auto_fill_inventory_location");
    }

    public boolean isLotForLocation() {
        return getOrDefault("lot_for_location");
    }

    public boolean isStartInventoryWithOne() {
        return getOrDefault("start_inventory_with_one");
    }

    public boolean isProhibitionOnUpdatingInventory() {
        return getOrDefault("prohibition_on_updating_inventory");
    }

    public boolean isHideProductsQuantity() {
        return getOrDefault("hide_products_quantity");
    }

    /**
     * A null map, a missing key or a null value yields false, so an unset option is off.
     */
    private boolean getOrDefault(String key) {
        Boolean value = settings != null ? settings.get(key) : null;
        if (settings != null && settings.containsKey(key) && value != null) {
            return value;
        } else {
            return false;
        }
    }

}
