/*
 * Closed set of user-facing notices that travel inside a ShowMessage effect. Because it is sealed,
 * a `when` over it must handle every case.
 */
package com.bririzo.merp.ui.warehouse.teammode.state

import com.bririzo.merp.ui.warehouse.teammode.domain.model.TeamModeCancelReason

/**
 * Typed transient session-screen messages surfaced to the user (ShowMessage effect).
 */
sealed interface TeamModeMessage {
    /**
     * The only variant that carries data. The reason lets one message type stand for every
     * cancellation cause.
     */
    data class SessionCancelled(val reason: TeamModeCancelReason) : TeamModeMessage
    data object SessionEnded : TeamModeMessage
    data object SessionEndedWithBackorder : TeamModeMessage
    data object StockOperationClosed : TeamModeMessage
    data object UpdateRejected : TeamModeMessage
    data object OperationFailed : TeamModeMessage
    data object AuthExpired : TeamModeMessage
    data object NotInitiator : TeamModeMessage
}
