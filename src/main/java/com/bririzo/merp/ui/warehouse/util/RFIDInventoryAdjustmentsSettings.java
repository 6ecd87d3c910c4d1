/*
 * Exposes the RFID inventory adjustment screen's options as boolean flags looked up by fixed keys
 * on every call. A null map, a missing key or a null value reads as false.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class RFIDInventoryAdjustmentsSettings {
    public Map<String, Boolean> settings;

    public RFIDInventoryAdjustmentsSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isHideProductQuantity() {
        return getOrDefault("hide_products_quantity");
    }

    public boolean isHideApplyButton() { return  getOrDefault("hide_apply_button"); }

    public boolean isApplyAllLinesAutomatically() {
        return getOrDefault("apply_all_lines_automatically");
    }

    private boolean getOrDefault(String key) {
        Boolean value = settings != null ? settings.get(key) : null;
        if (settings != null && settings.containsKey(key) && value != null) {
            return value;
        } else {
            return false;
        }
    }
}
