/*
 * Maps purchase order state strings from the server to a state, a title string resource and a
 * color resource. get matches case-insensitively in declaration order and logs unmatched input,
 * null included, as an UNHANDLED_API event before returning UNKNOWN, so it never returns null.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum PurchaseOrderState {
    DRAFT("draft", R.string.rfq, R.color.state_draft),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    SENT("sent", R.string.rfq_sent, R.color.state_waiting),
    PURCHASE("purchase", R.string.purchase_order, R.color.state_ready),
    DONE("done", R.string.locked, R.color.state_done),
    /**
     * The server value "to approve" contains a space, and get matches it with the space intact.
     */
    APPROVE("to approve", R.string.to_approve, R.color.state_ready),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    PurchaseOrderState(String value, int resource, int color) {
        mValue = value;
        mResource = resource;
        mColor = color;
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

    public static PurchaseOrderState get(String value) {
        for(PurchaseOrderState state : values()) {
            if(state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown SaleOrderState", value);
        return UNKNOWN;
    }
}
