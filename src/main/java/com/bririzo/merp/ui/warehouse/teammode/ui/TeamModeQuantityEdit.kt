package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.teammode.domain.ActiveTeamModeSession
import com.bririzo.merp.ui.warehouse.teammode.domain.usecase.UpdateQuantityUseCase
import com.bririzo.merp.ui.warehouse.teammode.state.TeamModeQuantityOutcome
import com.bririzo.merp.ui.warehouse.teammode.state.teamModeQuantityOutcomeOf

/**
 * Whether this device owns a Team Mode line tagged with [lineDeviceId]. A line without a device
 * tag is owned by no one.
 */
internal fun ownsTeamModeLine(lineDeviceId: String?, ownDeviceId: String): Boolean =
    !lineDeviceId.isNullOrEmpty() && lineDeviceId == ownDeviceId

/** The live session a quantity edit on [picking] goes through, or null outside one. */
internal fun teamModeQuantityEditSession(picking: StockPicking?): Long? =
    picking?.let { PickingTeamModeState.from(it) }?.takeIf { it.sessionActive }?.sessionId

/** Whether this device owns [packOperation]'s Team Mode line. */
internal fun ownsTeamModeLine(packOperation: PackOperation): Boolean = ownsTeamModeLine(
    packOperation.teamModeDeviceId,
    org.koin.core.context.GlobalContext.get()
        .get<com.bririzo.merp.ui.warehouse.teammode.data.DeviceIdProvider>().deviceId(),
)

/**
 * Submits the quantity write, maps its result to a [TeamModeQuantityOutcome], and leaves the
 * session when it has gone away.
 */
internal suspend fun applyTeamModeQuantity(
    sessionId: Long,
    moveLineId: Long,
    quantity: Double,
): TeamModeQuantityOutcome {
    // Dependencies come from the root Koin scope at call time, so Koin must already be started;
    // GlobalContext.get() throws otherwise.
    val koin = org.koin.core.context.GlobalContext.get()
    val outcome = teamModeQuantityOutcomeOf(
        koin.get<UpdateQuantityUseCase>()(sessionId, moveLineId, quantity),
    )
    // Only SessionGone leaves the session. Other failures keep it joined so the user can retry or
    // read the message.
    if (outcome == TeamModeQuantityOutcome.SessionGone) {
        // Leaves the same session id the write was sent to, not whatever session is current.
        koin.get<ActiveTeamModeSession>().leave(sessionId)
    }
    return outcome
}

/**
 * User-facing message for a [TeamModeQuantityOutcome], or null when there is nothing to tell the
 * user (a clean apply).
 */
@androidx.annotation.StringRes
internal fun TeamModeQuantityOutcome.messageRes(): Int? = when (this) {
    // A successful write maps to null, so it shows no message.
    TeamModeQuantityOutcome.Applied -> null
    TeamModeQuantityOutcome.Rejected -> R.string.team_mode_quantity_rejected
    // StockOperationClosed and Retryable reuse the start-session strings rather than
    // quantity-specific ones.
    TeamModeQuantityOutcome.StockOperationClosed -> R.string.team_mode_start_session_closed
    TeamModeQuantityOutcome.SessionGone -> R.string.team_mode_session_ended
    TeamModeQuantityOutcome.Retryable -> R.string.team_mode_start_session_retry
    TeamModeQuantityOutcome.AuthExpired -> R.string.toast_session_expired
    TeamModeQuantityOutcome.Failed -> R.string.team_mode_operation_failed
}
