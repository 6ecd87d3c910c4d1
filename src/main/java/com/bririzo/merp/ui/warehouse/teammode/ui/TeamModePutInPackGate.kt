package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.model.StockPicking

/**
 * Whether Put In Pack is blocked for this picking's Team Mode state: it is, while a session is
 * joined on a picking that supports Team Mode.
 */
fun blocksPutInPack(state: PickingTeamModeState): Boolean = state.supported && state.sessionActive

/** Convenience for callers holding the raw picking record. */
fun teamModeBlocksPutInPack(picking: StockPicking?): Boolean =
    picking?.let { blocksPutInPack(PickingTeamModeState.from(it)) } ?: false
