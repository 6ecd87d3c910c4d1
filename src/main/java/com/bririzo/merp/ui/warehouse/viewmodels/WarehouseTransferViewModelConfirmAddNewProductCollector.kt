/*
 * Once the add-new-product step emits, asks the screen to finish the activity with an OK result.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Activity
import android.content.Intent

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelConfirmAddNewProductCollector(
    private val viewModel: WarehouseTransferViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The extra copies isAddNewItem from the screen arguments into the result intent.
        viewModel._warehouseTransferScreenAction.emit(
            WarehouseTransferScreenAction.FinishActivity(
                Activity.RESULT_OK,
                Intent().putExtra("WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM", viewModel.screenArgs.isAddNewItem)
            )
        )
    }
}
