/*
 * Maps picking-wave state strings to label and colour resources. get looks for a case-insensitive
 * match in declaration order and otherwise logs the value and returns UNKNOWN.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum StockPickingWaveState {
    DRAFT("draft", R.string.title_state_draft, R.color.state_draft),
    CANCELLED("cancel", R.string.title_state_cancel, R.color.state_cancel),
    DONE("done", R.string.title_state_picking_wave_done, R.color.state_done),
    /**
     * RUNNING is sent as "in_progress", unlike StockPickingState.IN_PROGRESS, whose value is
     * "progress"; both use the same label resource.
     */
    RUNNING("in_progress", R.string.title_state_in_progress, R.color.state_ready),
    UNKNOWN("", R.string.title_state_unknown, R.color.state_draft);

    private String mValue;
    private int mResource;
    private int mColor;

    StockPickingWaveState(String value, int resource, int color) {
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
     * Null never matches, so it is logged and maps to UNKNOWN; "" maps to UNKNOWN without logging.
     */
    public static StockPickingWaveState get(String value) {
        StockPickingWaveState[] states = StockPickingWaveState.values();

        for(StockPickingWaveState state : states) {
            if (state.mValue.equalsIgnoreCase(value)) {
                return state;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown StockPickingState", value);
        return UNKNOWN;
    }
}
