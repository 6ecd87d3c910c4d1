package com.bririzo.merp.ui.warehouse.teammode.domain

/** Where the realtime socket stands. */
sealed interface TeamModeConnectionStatus {
    data object Idle : TeamModeConnectionStatus
    data object Connecting : TeamModeConnectionStatus
    data object Connected : TeamModeConnectionStatus
    /**
     * attempt tells which reconnect try is in progress.
     */
    data class Reconnecting(val attempt: Int) : TeamModeConnectionStatus

    /** Authentication with the server failed. */
    data object AuthFailed : TeamModeConnectionStatus
}
