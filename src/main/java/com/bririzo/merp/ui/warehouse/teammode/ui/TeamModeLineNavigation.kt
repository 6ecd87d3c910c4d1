package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter.ListItem

/**
 * Where opening a move's line in Team Mode takes the worker.
 */
sealed interface TeamModeLineNavigation {
    /** The line is still to do and can be opened. */
    data class OpenLine(val listItem: ListItem) : TeamModeLineNavigation

    /** The move has rows on the list, but none left to open. */
    data object AlreadyPicked : TeamModeLineNavigation

    /** Nothing on this list belongs to the move. */
    data object NotFound : TeamModeLineNavigation
}
