package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * The picking-validate gate for a team-mode session: whether validating is allowed, the picking's
 * [initiatorName], and whether a session is active on it.
 */
data class TeamModeValidateGate(
    val allowed: Boolean,
    val initiatorName: String? = null,
    val sessionActive: Boolean = false,
) {
    companion object {
        /**
         * Validation allowed, with no initiator name and sessionActive left at its default of
         * false.
         */
        val ALLOWED = TeamModeValidateGate(allowed = true, initiatorName = null)
    }
}
