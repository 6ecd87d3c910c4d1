/*
 * Exposes the package management screen's options as boolean flags read from a string-keyed map.
 * Each accessor looks up a fixed key on every call, so changes to the public map take effect on
 * the next read. A null map, a missing key or a null value reads as false, so an option is on only
 * when the map holds true for it.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class PackageManagementSettings {
    public Map<String, Boolean> settings;

    public PackageManagementSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isEnableOverFlow() {
        return getOrDefault("enable_over_flow_key");
    }

    public boolean isAllowValidateLess() {
        return getOrDefault("allow_validate_less");
    }

    public boolean isAllowManualEditing() {
        return getOrDefault("allow_manual_editing");
    }

    public boolean getUseDefaultPackageName() {
        return getOrDefault("use_default_package_name");
    }

    public boolean getPackAllItems() {
        return getOrDefault("pack_all_items");
    }

    public boolean getCheckShippingInformation() {
        return getOrDefault("check_shipping_information");
    }

    /**
     * Unlike the other keys here, this one carries a WHTransferSettings. prefix, so the map must
     * hold it under that exact name.
     */
    public boolean isGroupLines() {
        return getOrDefault("WHTransferSettings.group_lines");
    }

    public boolean isConfirmSourcePackage() {
        return getOrDefault("confirm_source_package_key");
    }

    public boolean isConfirmItemsBeforePacking() {
        return getOrDefault("confirm_items_before_packing");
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
