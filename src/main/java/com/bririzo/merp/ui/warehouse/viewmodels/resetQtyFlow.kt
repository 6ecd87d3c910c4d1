/*
 * Builds the flow that resets a pack operation's quantity. It first looks up the operation's stock
 * picking, that picking's data and its picking type in the view model's loaded state, and gathers
 * every known pack operation from both the to-pick and complete lists. It then passes all of these
 * to undoneQtyUseCase. If the operation belongs to a package level and packages are shown whole,
 * the level is unpacked first.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flowOf

internal fun PickingWaveDetailsViewModel.resetQtyFlow(item: TransferOperationItem.PackOperationItem, quantity: Int): Flow<UiState<*>> {
    // If any of the picking lookups here fails, the result is an empty flow, so nothing is
    // emitted.
    val pickingWaveStockPickingsData = _pickingWaveStockPickingsData.value.getOrNull() ?: return emptyFlow()
    val stockPicking = pickingWaveStockPickingsData.stockPickings.find { it.id == item.packOperation.picking?.key } ?: return emptyFlow()
    val data = pickingWaveStockPickingsData.stockPickingsDataMap[stockPicking] ?: return emptyFlow()
    val stockPickingType = data.stockPickingType ?: return emptyFlow()

    val items = _pickingWaveOperationItems.value.getOrNull()
    // Operations are keyed by id, so one that comes from both lists, or from several package
    // levels, is kept once, and the last one added wins.
    val tmpPackOperationMap = linkedMapOf<ErpId, PackOperation>()
    val tmpPackageLevelList = arrayListOf<StockPackageLevel>()
    ((items?.operationsToPick ?: listOf()) + (items?.completeOperations ?: listOf())).forEach {
        when (it) {
            is TransferOperationItem.PackOperationItem -> {
                tmpPackOperationMap[it.packOperation.id] = it.packOperation
            }

            is TransferOperationItem.PackageLevelItem -> {
                tmpPackageLevelList.add(it.packageLevel)
                it.packageLevel.packOperationsForPackages?.let { packOperations ->
                    tmpPackOperationMap.putAll(packOperations.associateBy { it.id })
                }
            }
        }
    }
    // Group operations are replaced by their child operations, so allPackOperations holds only
    // non-group entries.
    val (packageOperationGroups, packageOperationSingle) = tmpPackOperationMap.values.partition { it.isGroup }

    val allPackOperations = packageOperationSingle + packageOperationGroups.flatMap { it.packOperationsOdoo11 }

    val flow = undoneQtyUseCase(item.packOperation, quantity, stockPickingType, stockPicking, allPackOperations)
    // The whole-package setting comes from the app settings on server versions 19 and above, and
    // from the picking type on older versions.
    val shouldShowPacks = if (ErpService.getInstance().isV19andHigher) {
        settings.isVentorEntirePackage
    } else {
        stockPickingType.isShowEntirePackages
    }

    return if (item.packOperation.packageLevel != null && shouldShowPacks) {
        val packageLevel: StockPackageLevel = item.packOperation.packageLevel.let { StockPackageLevel(ErpRecord(it)) }
        // The reset flow runs only after a Success emission from the unpack flow. Any other unpack
        // state is passed on unchanged in its place.
        unpackStockPackageLevelUseCase(packageLevel, stockPicking.id).flatMapConcat { unpackPackageLevelResult ->
            if (unpackPackageLevelResult is UiState.Success) {
                flow
            } else {
                flowOf(unpackPackageLevelResult)
            }
        }
    } else {
        flow
    }
}
