package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * A picking tile's team-mode badge: whether the initiator marker is visible and the name to show.
 */
data class TeamModeTileBadge(
    val visible: Boolean,
    val initiatorName: String? = null,
) {
    companion object {
        /**
         * No marker and no name.
         */
        val HIDDEN = TeamModeTileBadge(visible = false, initiatorName = null)
    }
}
