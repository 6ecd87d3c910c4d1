/*
 * Maps session states to and from their wire strings.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

enum class TeamModeSessionStatus(val wireValue: String) {
    ACTIVE("active"),
    COMPLETED("completed"),
    CANCELLED("cancelled"),
    UNKNOWN("");

    companion object {
        fun fromWire(value: String?): TeamModeSessionStatus {
            // UNKNOWN is skipped, so null, empty or unrecognized values all fall back to UNKNOWN.
            return values().firstOrNull { it != UNKNOWN && it.wireValue == value } ?: UNKNOWN
        }
    }
}
