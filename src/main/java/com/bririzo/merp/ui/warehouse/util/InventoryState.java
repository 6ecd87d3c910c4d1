/*
 * Maps inventory state strings from the server to a state, a title string resource and a status
 * color resource. get compares case-insensitively with each constant's value in declaration order,
 * so "Done" resolves to VALIDATED. Input that matches nothing, null included, is logged as an
 * UNHANDLED_API analytics event and answered with UNKNOWN, so get never returns null.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum  InventoryState {
    DRAFT("draft", R.string.title_inventory_state_draft, R.color.state_draft),
    CANCELLED("cancel", R.string.title_inventory_state_cancel, R.color.state_cancel),
    IN_PROGRESS("confirm", R.string.title_inventory_state_confirm, R.color.state_in_progress),
    /**
     * WAITING uses the same color as IN_PROGRESS, so on screen the two differ only by title.
     */
    WAITING("waiting", R.string.waiting_for_validations, R.color.state_in_progress),
    VALIDATED("done", R.string.title_inventory_state_done, R.color.state_done),
    UNKNOWN("", R.string.title_unknown, R.color.state_cancel);

    private String mValue;
    private int mResourceTitle;
    private int mResColor;

    InventoryState(String value, int resTitle, int resColor) {
        mValue = value;
        mResourceTitle = resTitle;
        mResColor = resColor;
    }

    public int getTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * For example "confirm" yields IN_PROGRESS; getValue returns that same string for the
     * constant.
     */
    public static InventoryState get(String value) {
        for(InventoryState type : values()) {
            if(type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown InventoryState#" + value, value);
        return UNKNOWN;
    }

    public int getResColor() {
        return mResColor;
    }
}
