@file:JvmName("TeamModeLineNavigationKt")

package com.bririzo.merp.ui.warehouse.teammode.ui

import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter.ListItem
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems

/** Resolves a move to where the screen should take you (see [TeamModeLineNavigation]). */
fun teamModeLineNavigationOf(moveId: Long, items: StockPickingListItems): TeamModeLineNavigation {
    // Only the to-pick list is searched and the first match wins, so a completed row is never
    // opened.
    val openable = items.operationsToPick.firstOrNull { it.isOpenableLineOf(moveId) }
    if (openable != null) {
        return TeamModeLineNavigation.OpenLine(openable)
    }

    // No openable line: any row of the move on either list means it is already picked.
    val finished = (items.operationsToPick + items.completeOperations).any { it.belongsToMove(moveId) }
    return if (finished) TeamModeLineNavigation.AlreadyPicked else TeamModeLineNavigation.NotFound
}

/** A row of the move with a saved, not yet processed operation. */
private fun ListItem.isOpenableLineOf(moveId: Long): Boolean {
    val op = packOperation ?: return false
    // An operation without an id is not saved yet, so it cannot be opened.
    if (op.id == null) return false
    if (op.isProcessed) return false
    return belongsToMove(moveId)
}

/** The row's operation, or one of its Odoo 11 operations, is on the move. */
private fun ListItem.belongsToMove(moveId: Long): Boolean {
    val op = packOperation ?: return false
    if (op.moveIdValue() == moveId) return true
    // Null lists and null entries are skipped. A null move id never matches.
    return op.packOperationsOdoo11.orEmpty().filterNotNull().any { it.moveIdValue() == moveId }
}

/**
 * Null when the operation has no move or the move has no key.
 */
private fun PackOperation.moveIdValue(): Long? = moveId?.key?.longValue()
