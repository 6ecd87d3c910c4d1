/*
 * Maps picking operation-type codes to title string resources; get compares each constant's value
 * case-insensitively and falls back to UNKNOWN after logging the value.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockPickingCode {
    INTERNAL("internal", R.string.title_internal),
    INCOMING("incoming", R.string.title_incoming),
    OUTGOING("outgoing", R.string.title_outgoing),
    /**
     * The server code for this constant is "mrp_operation", not "manufacturing", so lookups must
     * pass that string.
     */
    MANUFACTURING("mrp_operation", R.string.title_manufacturing),
    UNKNOWN("", R.string.title_unknown);

    private String mValue;
    private int mResourceTitle;

    StockPickingCode(String value, int resource) {
        this.mValue = value;
        this.mResourceTitle = resource;
    }

    public int getResourceTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    public static StockPickingCode get(String value) {
        StockPickingCode[] codes = StockPickingCode.values();

        for (StockPickingCode code : codes) {
            if (code.mValue.equalsIgnoreCase(value)) {
                return code;
            }
        }

        // Null and every unmatched code end up here, and are logged before UNKNOWN is returned.
        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingCode", value);
        return UNKNOWN;
    }
}
