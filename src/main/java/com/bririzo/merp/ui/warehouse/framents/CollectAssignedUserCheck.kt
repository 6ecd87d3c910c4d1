/*
 * Runs the view model's assigned-user check for one item and handles the result with
 * DoneClickedCollector.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.model.BatchPickingItem

internal suspend fun BatchListFragment.collectAssignedUserCheck(item: BatchPickingItem) =
    viewModel.checkAssignedUser(item).collect(DoneClickedCollector(this, item))
