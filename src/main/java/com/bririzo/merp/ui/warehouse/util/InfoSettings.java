/*
 * Answers info-screen toggles from a map of boolean flags, each lookup falling back to a fixed
 * default when the map is null or the key is missing or null.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class InfoSettings {
    private Map<String, Boolean> settings;

    public InfoSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isGroupingQuants() {
        return getOrDefault("grouping_quants", false);
    }
    public boolean isShowScrapButton() {
        return getOrDefault("show_scrap_button", false);
    }
    public boolean isShowRelocateButton() {
        // Unlike the other flags, the relocate button is shown by default when no value is stored.
        return getOrDefault("show_relocate_button", true);
    }
    public boolean isHideProductsQuantity() {
        return getOrDefault("hide_products_quantity", false);
    }
    public boolean isFastPrinting() { return getOrDefault("fast_printing", false); }


    private boolean getOrDefault(String key, boolean defaultValue) {
        Boolean val = settings != null ? settings.get(key) : null;

        if (settings != null && settings.containsKey(key) && val != null) {
            return val;
        }

        return defaultValue;
    }
}
