/*
 * The two scan outcomes, each with a lowercase wireName string.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class ScanResolution(val wireName: String) {
    UNIQUE_MATCH("unique_match"),
    NO_MATCH("no_match"),
}
