/*
 * Maps location type strings from the server to a type and its title string resource. get compares
 * case-insensitively with each constant's value in declaration order, so "Internal" resolves to
 * INTERNAL. Input that matches nothing, null included, is logged as an UNHANDLED_API analytics
 * event with the raw value and answered with UNKNOWN, so get never returns null.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum LocationType {
    SUPPLIER("supplier", R.string.title_location_type_supplier),
    VIEW("view", R.string.title_location_type_view),
    INTERNAL("internal", R.string.title_location_type_internal),
    CUSTOMER("customer", R.string.title_location_type_customer),
    INVENTORY("inventory", R.string.title_location_type_inventory),
    PROCUREMENT("procurement", R.string.title_location_type_procurement),
    PRODUCTION("production", R.string.title_location_type_production),
    TRANSIT("transit", R.string.title_location_type_transit),
    UNKNOWN("", R.string.title_unknown);

    private String mValue;
    private int mResourceTitle;

    LocationType(String value, int resource) {
        mValue = value;
        mResourceTitle = resource;
    }

    public int getTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Null input never matches, because each constant's value is the receiver of equalsIgnoreCase.
     */
    public static LocationType get(String value) {
        for(LocationType type : values()) {
            if(type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown LocationType#" + value, value);
        return UNKNOWN;
    }
}
