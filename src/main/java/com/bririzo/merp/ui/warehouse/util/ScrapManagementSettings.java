/*
 * Decides whether the scrap screen's owner and package buttons are shown. A button shows only when
 * its key is true in the settings map and the matching tracking preference is on.
 */
package com.bririzo.merp.ui.warehouse.util;

import android.content.Context;

import com.bririzo.merp.util.ErpPreference;

import java.util.Map;

public class ScrapManagementSettings {
    public Map<String, Boolean> settings;
    private final Context mContext;

    public ScrapManagementSettings(Map<String, Boolean> settings, Context context) {
        this.settings = settings;
        this.mContext = context;
    }

    public boolean isOwnerButtonVisible() {
        return getOrDefault("owner_button_key")
                && ErpPreference.isTrackingOwner(mContext);
    }

    public boolean isPackageButtonVisible() {
        return getOrDefault("package_button_key")
                && ErpPreference.isTrackingPackage(mContext);
    }

    /**
     * A null map, an absent key or a key mapped to null all read as false, so a missing setting
     * hides the button.
     */
    private boolean getOrDefault(String key) {
        Boolean value = this.settings == null ? null : this.settings.get(key);
        if (this.settings == null || !this.settings.containsKey(key) || value == null) {
            return false;
        } else {
            return value;
        }
    }
}
