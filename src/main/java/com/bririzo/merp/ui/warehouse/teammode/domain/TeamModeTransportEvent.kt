package com.bririzo.merp.ui.warehouse.teammode.domain

/** Socket-level lifecycle reported by the transport. */
sealed interface TeamModeTransportEvent {
    data object Opened : TeamModeTransportEvent

    /**
     * cause is nullable, so a loss may arrive with no exception.
     */
    data class ConnectionLost(val cause: Throwable?) : TeamModeTransportEvent

    /** Terminal auth failure, distinct from [ConnectionLost]. */
    data object AuthFailed : TeamModeTransportEvent
}
