package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeTransferSession
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectForeignLineChanges(
    session: TeamModeTransferSession,
    model: WarehouseTransferViewModel,
) {
    // collectLatest cancels a refresh still running when a newer change arrives, so only the
    // latest change is sure to be applied.
    session.foreignLineChanges.collectLatest { change ->
        model.refreshLineAfterForeignContribution(change)
    }
}
