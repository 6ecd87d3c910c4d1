package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTransferSession

internal suspend fun collectForeignLineChanges(
    session: TeamModeTransferSession,
    model: WarehouseTransferViewModel,
) {
    // collect applies every change in order, so a refresh still running is not cancelled
    // when a newer change arrives.
    session.foreignLineChanges.collect { change ->
        model.refreshLineAfterForeignContribution(change)
    }
}
