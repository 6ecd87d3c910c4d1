/*
 * Exposes the inventory adjustment screen's options as boolean flags read from a string-keyed map.
 * Each accessor looks up its own fixed key through getOrDefault at call time, so edits to the
 * public settings map, or a replacement map, show on the next read. A null map, a missing key or a
 * null value all read as false, so every flag defaults to off.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class InventoryAdjustmnetsSettings {

    public Map<String, Boolean> settings;

    public InventoryAdjustmnetsSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isBlindInventory() {
        return getOrDefault("blind_inventory");
    }

    public boolean isConfirmInventoryLot() {
        return getOrDefault("confirm_lot");
    }

    public boolean isSetQtyToZero() {
        return getOrDefault("set_qty_to_zero");
    }

    public boolean isShowProductLine() {
        return getOrDefault("show_all_line");
    }

    public boolean isHideProductQuantity() {
        return getOrDefault("hide_products_quantity");
    }

    public boolean isHideApplyButton() { return  getOrDefault("hide_apply_button"); }

    public boolean isFastCount() { return getOrDefault("fast_count"); }

    public boolean isStartCountFromZero() { return getOrDefault("start_count_from_zero"); }

    /**
     * Checks map, key and value in turn; for example a map holding fast_count mapped to null makes
     * isFastCount() return false, as an absent key would.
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
