/*
 * Direction of a difference: less, equals or more, each with a wireName.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class DifferenceSign(val wireName: String) {
    LESS("less"),
    EQUALS("equals"),
    MORE("more")
}
