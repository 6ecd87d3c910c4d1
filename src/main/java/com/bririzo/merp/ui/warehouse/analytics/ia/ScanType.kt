/*
 * The four scan kinds, each with a lowercase wireName; the IaScanContext subclasses map one-to-one
 * onto them.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class ScanType(val wireName: String) {
    PRODUCT("product"),
    LOT("lot"),
    PACKAGING("packaging"),
    LOCATION("location"),
}
