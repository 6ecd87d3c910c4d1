/*
 * Maps material state strings to title string resources by case-insensitive match. Unlike the
 * enums that log through AnalyticsUtil, get returns UNKNOWN for unmatched or null input without
 * logging anything.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;

public enum MrpMaterialState {
    CONFIRMED("confirmed", R.string.title_state_mrp_waiting),
    ASSINGNED("assigned", R.string.title_state_ready),
    WAITING("waiting", R.string.title_state_waiting),
    UNKNOWN("", R.string.title_state_unknown);

    private String mValue;
    private int mResource;

    MrpMaterialState(String value, int resource) {
        mValue = value;
        mResource = resource;
    }

    public int getResource() {
        return mResource;
    }

    public static MrpMaterialState get(String value) {
        for(MrpMaterialState state : values()) {
            if(state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        return UNKNOWN;
    }
}
