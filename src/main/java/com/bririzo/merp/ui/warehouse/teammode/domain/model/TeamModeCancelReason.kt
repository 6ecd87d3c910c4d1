package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** Reason a team-mode session was cancelled; unmatched wire values map to [UNKNOWN]. */
enum class TeamModeCancelReason(val wireValue: String) {
    INITIATOR("initiator"),
    PICKING_CANCELLED("picking_cancelled"),
    EXPIRED("expired"),
    UNKNOWN(""),
    ;

    companion object {
        /**
         * UNKNOWN is skipped during matching; null, unlisted or differently cased values all fall
         * back to it.
         */
        fun fromWire(value: String?): TeamModeCancelReason =
            entries.firstOrNull { it != UNKNOWN && it.wireValue == value } ?: UNKNOWN
    }
}
