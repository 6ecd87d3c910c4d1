/*
 * Maps sale-order state strings from the server to a display string resource and a colour
 * resource. get scans the constants in declaration order with a case-insensitive match, so "SALE"
 * and "sale" both give SALE. Any other value, null included, is reported to analytics and becomes
 * UNKNOWN.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum SaleOrderState {
    DRAFT("draft", R.string.state_quotation, R.color.state_draft),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    QUOTATION_SENT("sent", R.string.state_quotation_sent, R.color.state_ready),
    SALE("sale", R.string.title_state_sale_order, R.color.state_ready),
    DONE("done", R.string.done, R.color.state_done),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);


    private String mValue;
    private int mResource;
    private int mColor;

    SaleOrderState(String value, int resource, int color) {
        this.mValue = value;
        this.mResource = resource;
        this.mColor = color;
    }

    public String getValue() {
        return mValue;
    }

    public int getResource() {
        return mResource;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * An empty string equals UNKNOWN's own value, so get("") returns UNKNOWN without logging
     * anything.
     */
    public static SaleOrderState get(String value) {
        SaleOrderState[] states = SaleOrderState.values();

        for(SaleOrderState state : states) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown SaleOrderState", value);
        return UNKNOWN;
    }
}
