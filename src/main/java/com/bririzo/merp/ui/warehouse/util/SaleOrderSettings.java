/*
 * Keeps the sale order screen's options in a private map and exposes one flag, whether the
 * quantity dialog shows first, which is false unless its key maps to true.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class SaleOrderSettings {
    private Map<String, Boolean> settings;

    public SaleOrderSettings(Map<String, Boolean> settings) {
        this.settings = settings;
    }

    public boolean isShowQtyDialogFirst() {
        return getOrDefault("po_so_show_qty_dialog");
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
