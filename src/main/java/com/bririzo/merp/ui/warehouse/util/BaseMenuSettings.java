/*
 * Wraps a map of boolean menu flags; getOrDefault returns the stored flag only when the map exists
 * and holds a non-null value for the key, otherwise the caller's default.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class BaseMenuSettings {
    private Map<String, Boolean> settings;

    public BaseMenuSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean getOrDefault(String key, boolean defaultValue) {
        Boolean val = settings != null ? settings.get(key) : null;

        if (settings != null && settings.containsKey(key) && val != null) {
            return val;
        }

        return defaultValue;
    }
}
