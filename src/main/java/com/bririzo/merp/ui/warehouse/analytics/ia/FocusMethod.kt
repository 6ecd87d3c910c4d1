/*
 * How focus was set: manually, by scanner or by camera, each with a wireName.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class FocusMethod(val wireName: String) {
    MANUAL("manual"),
    SCANNER("scanner"),
    CAMERA("camera")
}
