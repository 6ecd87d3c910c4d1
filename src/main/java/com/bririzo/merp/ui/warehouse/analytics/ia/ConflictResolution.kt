/*
 * Three ways to resolve a conflict, each with a lowercase wireName.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

enum class ConflictResolution(val wireName: String) {
    KEEP_COUNTED_QUANTITY("keep_counted"),
    KEEP_DIFFERENCE("keep_difference"),
    DISCARD("discard")
}
