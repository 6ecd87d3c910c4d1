package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * Pure decision for how a device reacts when another participant claims a line.
 * Kept free of Android types so the reaction logic is unit-testable.
 *
 * - [ForeignLineOutcome.LeaveLine] → leave the current line; [LeaveLine.userName] names whoever
 *   took it (null when no name is known).
 * - [ForeignLineOutcome.Reload] → keep editing and refresh the overview.
 * - [ForeignLineOutcome.Ignore] → nothing to do.
 */
sealed interface ForeignLineOutcome {
    /** Leave the current line, which was taken by [userName]. */
    data class LeaveLine(val userName: String?) : ForeignLineOutcome

    /** Keep editing and reload the overview. */
    data object Reload : ForeignLineOutcome

    /** No reaction needed. */
    data object Ignore : ForeignLineOutcome
}
