/*
 * Maps picking state strings to a label and colour resource and says which states count as ready.
 * Several constants share a server value: CONFIRMED_10 shares "confirmed" with CONFIRMED, and
 * WAITING_RECEPTION and RECEIVED share "assigned" with ASSIGNED. Because get returns the first
 * match in declaration order, get("confirmed") gives CONFIRMED and get("assigned") gives ASSIGNED;
 * the other constants are reached only by name.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockPickingState {
    DRAFT("draft", R.string.title_state_draft, R.color.state_draft),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    WAITING("waiting", R.string.title_state_waiting, R.color.state_waiting),
    CONFIRMED("confirmed", R.string.title_state_confirmed, R.color.state_waiting),
    CONFIRMED_10("confirmed", R.string.title_state_mrp_confirmed, R.color.state_waiting),
    PARTIALLY_AVAILABLE("partially_available", R.string.title_state_partially_available, R.color.state_waiting),
    HOLD_DELIVERY("hold", R.string.title_state_hold_delivery, R.color.state_waiting),
    ASSIGNED("assigned", R.string.title_state_assigned, R.color.state_ready),
    WAITING_RECEPTION("assigned", R.string.state_waiting_reception, R.color.state_ready),
    RECEIVED("assigned", R.string.state_received, R.color.state_ready),
    DONE("done", R.string.title_state_done, R.color.state_done),
    IN_PROGRESS("progress", R.string.title_state_in_progress, R.color.state_ready),
    TO_CLOSE("to_close", R.string.title_to_close, R.color.state_ready),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);


    private String mValue;
    private int mResource;
    private int mColor;

    StockPickingState(String value, int resource, int color) {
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

    /**
     * Matching ignores case; null or an unmatched string is logged and gives UNKNOWN, while ""
     * gives UNKNOWN directly.
     */
    public static StockPickingState get(String value) {
        StockPickingState[] states = StockPickingState.values();

        for(StockPickingState state : states) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingState", value);
        return UNKNOWN;
    }

    /**
     * True only for ASSIGNED and PARTIALLY_AVAILABLE; WAITING_RECEPTION and RECEIVED share
     * ASSIGNED's value but return false here.
     */
    public static boolean isStateReady(StockPickingState state) {
        return state == ASSIGNED || state == PARTIALLY_AVAILABLE;
    }
}
