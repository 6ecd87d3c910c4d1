package com.bririzo.merp.ui.warehouse.teammode.domain

/** Why a full state reload happened: after a reconnect or after a resume. */
enum class TeamModeStateReloadReason {
    /**
     * Either value leads to a full state reload, not an incremental update.
     */
    RECONNECTED,
    RESUMED,
}
