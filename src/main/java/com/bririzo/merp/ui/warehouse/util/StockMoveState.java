/*
 * Turns stock-move state strings into enum constants that carry a title string resource, with get
 * matching case-insensitively over the constants in declaration order.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockMoveState {
    DRAFT("draft", R.string.title_move_state_draft),
    CANCELLED("cancel", R.string.title_move_state_cancel),
    WAITING("waiting", R.string.title_move_state_waiting),
    CONFIRMED("confirmed", R.string.title_move_state_confirmed),
    ASSIGNED("assigned", R.string.title_move_state_assigned),
    DONE("done", R.string.title_move_state_done),
    UNKNOWN("", R.string.title_unknown);

    /**
     * mValue is the server string; because UNKNOWN's value is empty, get("") returns UNKNOWN
     * without logging.
     */
    private String mValue;
    private int mResourceTitle;

    StockMoveState(String value, int resId) {
        mValue = value;
        mResourceTitle = resId;
    }

    public int getTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    public static StockMoveState get(String value) {
        StockMoveState[] states = StockMoveState.values();

        for(StockMoveState state : states) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        // Reached for null or any unmatched string; the event text appends the raw value, for
        // example "Unknown StockMoveState#foo", before UNKNOWN is returned.
        AnalyticsUtil.shared()
                .logEvent("UNHANDLED_API", "Unknown StockMoveState#" + value, value);
        return UNKNOWN;
    }
}
