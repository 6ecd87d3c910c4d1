/*
 * Maps production state strings to title string resources, with labels that depend on the server
 * version reported by ErpService. get matches case-insensitively in declaration order and logs any
 * unmatched input, null included, as an UNHANDLED_API event before returning UNKNOWN. getResource
 * gives the version-aware label, and getOriginalResource always gives the constructor one.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.util.AnalyticsUtil;

public enum MrpProductionState {
    PROGRESS("progress", R.string.title_state_in_progress),
    CANCELLED("cancel", R.string.title_state_cancel),
    CONFIRMED("confirmed", R.string.title_state_mrp_confirmed),
    PLANNED("planned", R.string.title_state_planned),
    DRAFT("draft", R.string.title_state_draft),
    DONE("done", R.string.title_state_mrp_done),
    UNKNOWN("", R.string.title_state_unknown),
    ASSINGNED("assigned", R.string.title_state_available),
    PART_AVAILABLE("partially_available", R.string.title_state_part_available),
    WAITING("waiting", R.string.title_state_mrp_waiting),
    NONE("none", R.string.title_state_none),
    READY("ready", R.string.title_state_ready),
    PENDING("pending", R.string.title_state_pending),
    TO_CLOSE("to_close", R.string.title_to_close),
    IN_PRODUCTION("in_production", R.string.title_state_production_started);

    private String mValue;
    private int mResource;

    MrpProductionState(String value, int resource) {
        mValue = value;
        mResource = resource;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * On v14 and higher, confirmed, assigned and waiting switch titles; for example CONFIRMED
     * shows title_state_mrp_waiting instead of title_state_mrp_confirmed. Other states, and older
     * servers, fall through to the constructor resource.
     */
    public int getResource() {
        if (ErpService.getInstance().isV14AndHigher()) {
            switch (mValue) {
                case "confirmed": return R.string.title_state_mrp_waiting;
                case "assigned": return R.string.title_state_ready;
                case "waiting": return R.string.title_state_waiting;
            }
        }
        return mResource;
    }

    /**
     * Ignores the server version and returns the constructor resource, bypassing the v14 remapping
     * in getResource.
     */
    public int getOriginalResource() {
        return mResource;
    }

    public static MrpProductionState get(String value) {
        for(MrpProductionState state : values()) {
            if(state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingState", value);
        return UNKNOWN;
    }
}
