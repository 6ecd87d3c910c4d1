package com.bririzo.merp.ui.warehouse.teammode.domain

/** Why a team-mode session ended. */
enum class TeamModeSessionEndReason {
    FINISHED,
    CANCELLED_BY_INITIATOR,
    PICKING_CANCELLED,
    EXPIRED,
    /**
     * General cancellation, kept apart from initiator and picking cancellation.
     */
    CANCELLED,
}
