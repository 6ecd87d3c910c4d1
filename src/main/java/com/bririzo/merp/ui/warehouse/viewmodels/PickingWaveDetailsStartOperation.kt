/*
 * Gathers what is needed to start processing a wave's transfer and emits it as one StartInputZone
 * screen action through the view model. invoke first merges the ids of completed pack operations,
 * then reads the list type, wave id and line-grouping setting from the model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.PickingWaveDetailsScreenAction
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.util.ListType
import kotlinx.coroutines.CoroutineScope

internal class PickingWaveDetailsStartOperation(
    private val waveProcessingState: PickingWaveDetailsViewModel.WaveProcessingState,
    private val pickingWaveOperationItems: PickingWaveOperationItems?,
    private val model: PickingWaveDetailsViewModel,
    private val stockPickingType: StockPickingType,
    private val todoQty: Int,
    private val doneQty: Int,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Pack operation ids already completed, from the state and from the loaded items
        val skippedOperations = waveProcessingState.completePackOperationIds.toHashSet().also { set ->
            pickingWaveOperationItems?.completeOperations?.forEach { operation ->
                (operation as? TransferOperationItem.PackOperationItem)?.packOperation?.id?.let {
                    // Only PackOperationItem entries with a non-null packOperation id add to the
                    // set, and the set merges duplicates. For example, state ids {1, 2} plus
                    // completed pack ids 2 and 3 give {1, 2, 3}.
                    set.add(it.longValue())
                }
            }
        }
        // An empty set is sent as null rather than as an empty list. The copied list follows
        // HashSet iteration order. Both list-type flags are false for any list type other than the
        // two checked.
        model._pickingWaveDetailsScreenAction.emit(
            PickingWaveDetailsScreenAction.StartProcessingTransfer.StartInputZone(
                stockPickingType = stockPickingType,
                skippedOperations.takeIf { it.isNotEmpty() }
                    ?.let { ArrayList(it) },
                isPickingWave = model.listType == ListType.PICKING_WAVE,
                isClusterPicking = model.listType == ListType.CLUSTER_PICKING,
                waveId = model.waveId,
                todoQty = todoQty,
                doneQty = doneQty,
                openNumpadCamera = waveProcessingState.numpadCameraVisible,
                isGroupLine = model.settings.isGroupLines,
            )
        )
    }
}
