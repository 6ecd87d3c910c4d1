/*
 * Exposes the putaway screen's options as boolean flags; each one is false unless its key maps to
 * true in the settings map.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

public class PutawaySettings {

    public Map<String, Boolean> settings;

    public PutawaySettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isAutoValidate() {
        return getOrDefault("set_auto_validate");
    }

    /**
     * Takes the Context on each call instead of storing it; package tracking must be on as well as
     * the screen setting.
     */
    public boolean isPackageEnable(Context context) {
        return ErpPreference.isTrackingPackage(context) && getOrDefault("package_button_key");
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
