@file:JvmName("TeamModeLineExhaustedKt")

package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.teammode.domain.ForeignLineChange

/**
 * Does this [ForeignLineChange] leave nothing to pick?
 *
 * Fail open: without a remaining quantity there is nothing to conclude, so the line stays open.
 */
internal fun ForeignLineChange.leavesNothingToPick(): Boolean {
    val left = remaining ?: return false
    // A remaining quantity within the tolerance, such as 0.00005, or a negative one counts as
    // fully picked.
    return left <= QTY_EPSILON
}

/**
 * What this device does for a foreign line change while a session is running.
 *
 * [openMoveId] is the line the user is on (null when none is open).
 *
 * Only a change **to the open line** matters here:
 *
 *  - when nothing is left to pick on it, leave the line ([leavesNothingToPick]);
 *  - otherwise reload it.
 *
 * Anything else is ignored.
 */
internal fun foreignLineOutcome(
    change: ForeignLineChange,
    openMoveId: Long?,
    inSession: Boolean,
): ForeignLineOutcome = when {
    // Changes on another line are ignored even when they empty that line. So is any change when no
    // line is open or no session is running.
    !inSession || openMoveId == null || openMoveId != change.moveId -> ForeignLineOutcome.Ignore
    change.leavesNothingToPick() -> ForeignLineOutcome.LeaveLine(change.userName)
    else -> ForeignLineOutcome.Reload
}

/** Tolerance for float representation when comparing quantities. */
private const val QTY_EPSILON = 0.0001
