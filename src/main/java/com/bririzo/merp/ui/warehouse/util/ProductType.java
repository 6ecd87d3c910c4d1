/*
 * Maps product type strings from the server to a type and its title string resource. get matches
 * case-insensitively, so "Consu" yields CONSUMABLE. Input that matches nothing, null included, is
 * logged as an UNHANDLED_API event and answered with UNKNOWN.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;

public enum ProductType {
    PRODUCT("product", R.string.title_product_type_product),
    CONSUMABLE("consu", R.string.title_product_type_consumable),
    SERVICE("service", R.string.title_product_type_service),
    UNKNOWN("", R.string.title_unknown);

    private String mValue;
    private int mResourceTitle;

    ProductType(String value, int resTitle) {
        mValue = value;
        mResourceTitle = resTitle;
    }

    public int getTitle() {
        return mResourceTitle;
    }

    public String getValue() {
        return mValue;
    }

    public static ProductType get(String value) {
        for(ProductType type : values()) {
            if(type.mValue.equalsIgnoreCase(value)) {
                return type;
            }
        }

        AnalyticsUtil.shared().logEvent("UNHANDLED_API", "Unknown ProductType#" + value, value);
        return UNKNOWN;
    }
}
