package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.model.StockPicking

/**
 * Whether the Reassign action should keep the reassigning user as the picking's responsible,
 * as derived from the picking's Team Mode state.
 */
internal fun teamModeKeepsResponsibleUser(picking: StockPicking): Boolean =
    PickingTeamModeState.from(picking).keepsResponsibleUser
