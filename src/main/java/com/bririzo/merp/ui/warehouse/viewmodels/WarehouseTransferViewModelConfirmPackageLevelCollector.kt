/*
 * After a package level is confirmed, chooses how the screen ends: with no waveId in the screen
 * arguments it just finishes the transfer, otherwise it finishes the activity with an intent
 * describing the package level. That intent always carries the package level id and adds the
 * operation ids, product and picking only when each is present.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Intent

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

import kotlinx.coroutines.flow.FlowCollector

internal class WarehouseTransferViewModelConfirmPackageLevelCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val packageLevelId: ErpId,
    private val packageLevel: StockPackageLevel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Only the null check on waveId picks the branch; its value is not put in the intent.
        val action = when (viewModel.screenArgs.waveId) {
            null -> WarehouseTransferScreenAction.FinishTransfer
            else -> WarehouseTransferScreenAction.FinishActivity(
                10,
                Intent()
                    .putExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID", packageLevelId)
                    .apply {
                        // Ids of the package's operations, skipping missing operations or ids
                        packageLevel.packOperationsForPackages
                            ?.mapNotNull { it?.id?.longValue() }
                            ?.toLongArray()
                            ?.takeUnless(LongArray::isEmpty)
                            ?.let {
                                // An empty id list is dropped, so this extra is either absent or
                                // non-empty.
                                putExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS", it)
                            }
                        viewModel.productData?.let {
                            putExtra("WarehouseTransferFragment.EXTRA_PRODUCT", it)
                        }
                        viewModel._picking.value?.let {
                            putExtra("WarehouseTransferFragment.EXTRA_PICKING", it)
                        }
                    }
            )
        }
        viewModel._warehouseTransferScreenAction.emit(action)
    }
}
