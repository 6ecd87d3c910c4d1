package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class PickingWaveOperationItemsLoader(
    private val showEntirePackages: Boolean,
    private val pickingIds: List<ErpId>,
    private val waveId: ErpId,
    private val useCase: GetPickingWaveOperationItemsUseCase,
    private val moveLineIds: List<ErpId>,
    private val isGroupLine: Boolean,
) {

    /**
     * Both loads are started in the caller's scope before either is awaited, so they run
     * concurrently.
     */
    suspend operator fun invoke(scope: CoroutineScope): Try<PickingWaveOperationItems> {

        // 1. Load pack operation data
        val packOperationDataAsync = scope.async {
            useCase.packOperationsRepository.loadPackOperations(
                arrayOf(OEDomain.eq("picking_id.${StockPicking.batchField}", waveId)),
                page = ErpPageController(0, 0, "location_id ASC"),
            ).map { packOperations: List<PackOperation> ->
                // Sort pack operations by selected move lines
                when{
                    // sortedBy below is stable, so selected operations stay ahead of the others
                    // only among operations sharing the same location name.
                    moveLineIds.isEmpty() -> packOperations
                    else -> packOperations
                        .associateBy { it.id }
                        .let { operationsMap ->
                            // Move possibly selected pack operations to the top
                            moveLineIds.mapNotNull { selectedId -> operationsMap[selectedId] } +
                                    operationsMap
                                        .values
                                        .filter { op -> op.id !in moveLineIds }
                        }
                }
            }
                // Sort by location
                .map { orderedPackOps -> orderedPackOps.sortedBy { it.locationName } }
        }

        // 2. Load package levels data
        val packageLevelsDataAsync = when {
            // Any of these conditions yields an already-completed empty success, so the await
            // below is handled the same way whether or not a fetch ran.
            !showEntirePackages || pickingIds.isEmpty() || FieldsProvider.instance
                .getFields(StockPackageLevel.model).isNullOrEmpty() -> {
                // We don't want to show entire packages - no need to fetch the data
                CompletableDeferred(Try.Success(emptyList()))
            }

            else -> scope.async {
                // Fetch package levels
                useCase.packOperationsRepository.loadStockPackageLevels(
                    domain = arrayOf(OEDomain.`in`("picking_id", pickingIds)),
                )
            }
        }

        // Await remaining data
        val packOperationData = packOperationDataAsync.await().getOrElse { return it }
        // A pack-operation failure returns first, before package levels are awaited, so that error
        // wins when both loads fail.
        val packageLevelData = packageLevelsDataAsync.await().getOrElse { return it }

        // Process pack operations data further
        return try {
            // Exceptions thrown while processing are returned as Try.Error rather than propagated
            // to the caller.
            Try.Success(useCase.processPackOperations(packOperationData, packageLevelData, isGroupLine))
        } catch (e: Throwable) {
            Try.Error(e)
        }
    }
}
