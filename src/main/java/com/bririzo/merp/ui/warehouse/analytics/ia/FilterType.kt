/*
 * Seven kinds of filter, from own counts to product, each mapped to a lowercase wireName.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class FilterType(val wireName: String) {
    MY_COUNTS("my_counts"),
    STATE("state"),
    STOCK_RESERVATIONS("stock_reservations"),
    EXPIRATION_ALERTS("expiration_alerts"),
    QUANTITIES("quantities"),
    LOCATION("location"),
    PRODUCT("product")
}
