/*
 * Holds a settings map and a flag saying whether it is at defaults. The companion keeps separate
 * default boolean maps for standard and RFID modes.
 */
package com.bririzo.merp.ui.warehouse.analytics.ia

data class IaSettingsSnapshot(
    val values: Map<String, Any> = emptyMap(),
    val isAtDefault: Boolean = false,
) {
    companion object {
        val DEFAULT_IA_SETTINGS: Map<String, Boolean> = mapOf(
            "hide_apply_button" to false,
            "hide_products_quantity" to false,
            "start_count_from_zero" to false,
            "fast_count" to false,
        )

        /**
         * Shares the first two keys with the standard defaults, but replaces the two counting keys
         * with apply_all_lines_automatically.
         */
        val DEFAULT_RFID_IA_SETTINGS: Map<String, Boolean> = mapOf(
            "hide_apply_button" to false,
            "hide_products_quantity" to false,
            "apply_all_lines_automatically" to false,
        )
    }
}
