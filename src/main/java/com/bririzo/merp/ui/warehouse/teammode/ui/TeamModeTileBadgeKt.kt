@file:JvmName("TeamModeTileBadgeKt")

package com.bririzo.merp.ui.warehouse.teammode.ui

/**
 * Maps a row's team-mode state to its tile badge. Shown only on the team-mode module **and** while a
 * session is active on that row, with the initiator's name when present.
 */
fun teamModeTileBadgeFor(state: PickingTeamModeState): TeamModeTileBadge =
    if (state.supported && state.sessionActive) {
        // The badge stays visible even when initiatorName is null, so the marker shows without a
        // name.
        TeamModeTileBadge(visible = true, initiatorName = state.initiatorName)
    } else {
        TeamModeTileBadge.HIDDEN
    }
