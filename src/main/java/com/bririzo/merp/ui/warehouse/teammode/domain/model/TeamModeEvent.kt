/*
 * Defines the closed set of live session events as immutable data classes, so a `when` over
 * TeamModeEvent can be exhaustive; line events identify the move and acting user, and Unknown
 * holds only a raw type string.
 */
package com.bririzo.merp.ui.warehouse.teammode.domain.model

/** Live events we react to while in a session. */
sealed interface TeamModeEvent {
    data class ParticipantJoined(val participant: Participant) : TeamModeEvent
    data class ParticipantLeft(val userId: Long, val deviceId: String) : TeamModeEvent
    data class LineInProgress(val moveId: Long, val userId: Long) : TeamModeEvent
    data class LineReleased(val moveId: Long, val userId: Long) : TeamModeEvent
    data class LineSplitCommitted(
        val moveId: Long, val newLineId: Long,
        val userId: Long, val deviceId: String,
        val qty: Double, val remaining: Double,
    ) : TeamModeEvent
    data class QtyUpdated(
        val moveLineId: Long, val moveId: Long,
        val userId: Long, val deviceId: String,
        val quantity: Double,
    ) : TeamModeEvent
    /**
     * backorderId defaults to null, so a completion can be built without a backorder.
     */
    data class SessionCompleted(val backorderId: Long? = null) : TeamModeEvent
    data class SessionCancelled(val reason: TeamModeCancelReason) : TeamModeEvent
    data class Unknown(val type: String) : TeamModeEvent
}
