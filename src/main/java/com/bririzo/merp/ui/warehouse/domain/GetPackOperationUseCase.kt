/*
 * Loads the pack operations of a picking and turns them into one PackOperationData for the packing
 * screen, emitted as a flow of UiState. invoke first calls getPackOperations, which either loads
 * every requested id through loadPackOperations or reloads only the marked ids and fetches the
 * rest through getPackOperations. invoke then takes the first operation from packOperationIds,
 * resolves its source package and outermost source container, and chooses a destination package,
 * reusing one from a completed operation of the same picking when allowed. Loading is emitted
 * first, and any error or thrown exception ends as UiState.Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

class GetPackOperationUseCase(private val repository: WarehouseTransferRepository) {

    operator fun invoke(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        completePackOperationIds: List<ErpId>,
        useReusablePackages: Boolean,
        packOperationIdsToReload: List<ErpId>
    ): Flow<UiState<PackOperationData>> {
        return flow<Try<PackOperationData>> {
            val packOperationRes = getPackOperations(
                pickingId,
                packOperationIds,
                completePackOperationIds,
                useReusablePackages,
                packOperationIdsToReload
            )
            // A load error is passed on unchanged and assembly is skipped, so the cast below only
            // ever sees a Success.
            if (packOperationRes is Try.Error) {
                emit(packOperationRes)
                return@flow
            }
            val packOperations = (packOperationRes as Try.Success<List<PackOperation>>).value
            val result: Try<PackOperationData> = try {
                val packOperationsEdit = packOperations.filter { it.id in packOperationIds }
                // Summed in Double, then narrowed to Float; for example, demands 1.5 and 2 give
                // qty 3.5.
                val initialDemand =
                    packOperationsEdit.sumOf { it.productUomQTY.toDouble() }.toFloat()
                val packOperationsToComplete = packOperations.filter { it.id in completePackOperationIds }
                // If none of the loaded operations is in packOperationIds, this throws, and the
                // catch below turns it into Try.Error.
                val packOperation = packOperationsEdit.firstOrNull() ?: throw IllegalStateException()
                val sourcePackage = packOperation.getSourcePackage()?.let { StockQuantPackage(it) }
                val sourcePackageId = sourcePackage?.id
                // The source container is looked up only when there is a source package and
                // containers are supported; a failed lookup yields null instead of an error.
                val sourceContainer = if (
                        sourcePackageId != null
                        && PackOperation.isContainerSupported()
                    ) {
                    repository
                        .getPackage(sourcePackageId, ContainerType.SOURCE_CONTAINER)
                        .getOrNull()
                        ?.getOutermostContainer()
                } else {
                    null
                }
                // Without completed operations, or with reuse turned off, the destination shown on
                // the operation itself is used.
                val packagedGoods = if (
                    packOperationsToComplete.isEmpty()
                    || !useReusablePackages
                ) {
                    packOperation.getDestinationPackageToDisplay()?.let { StockQuantPackage(it) }
                } else {
                    // Reuse the destination package of the latest completed operation of the same picking
                    val packOpReusable = packOperationsToComplete
                        .filter {
                            // Only completed operations that have both a destination package and a
                            // picking can be reused.
                            it.destinationPackage != null
                            && it.picking != null
                        }
                        .sortedByDescending { it.writeDate }
                        .firstOrNull { it.picking?.key == packOperation.picking?.key }
                    val resultId = packOpReusable?.destinationPackage?.key
                    val destinationPackage = resultId?.let {
                        repository
                            .getPackage(resultId, ContainerType.DESTINATION_CONTAINER)
                            .getOrNull()
                    }
                    // Falls back to the operation's own destination when there is nothing to reuse
                    // or the package lookup fails.
                    destinationPackage
                        ?: packOperation.getDestinationPackageToDisplay()?.let { StockQuantPackage(it) }
                }

                val container = packOperation.getContainerId()?.let { StockQuantPackage(it) }
                val owner = packOperation.getOwner()?.let { Customer(it) }
                // destinationPackage and defaultDestinationPackage both start from the same chosen
                // package.
                Try.Success(
                    PackOperationData(
                        packOperation = packOperation,
                        packOperations = packOperationsEdit,
                        completePackOperations = packOperationsToComplete,
                        sourcePackage = sourcePackage,
                        sourceContainer = sourceContainer,
                        destinationPackage = packagedGoods,
                        destinationContainer = container,
                        defaultDestinationPackage = packagedGoods,
                        customer = owner,
                        qty = initialDemand,
                    )
                )
            } catch (e: Throwable) {
                Try.Error(e)
            }
            emit(result)
        }
            .map {
                // The cause of the error is dropped here; the UI receives only an error state.
                when (it) {
                    is Try.Success -> UiState.Success(it.value)
                    is Try.Error -> UiState.Error()
                }
            }
            .onStart { emit(UiState.Loading(R.string.progress_load_pack_operation)) }
            .withTraceUiState("GetPackOperationUseCase.invoke")
    }

    /**
     * Returns the operations for packOperationIds and completePackOperationIds, drawn from one or
     * two repository calls.
     */
    private suspend fun getPackOperations(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        completePackOperationIds: List<ErpId>,
        useReusablePackages: Boolean,
        packOperationIdsToReload: List<ErpId>
    ): Try<List<PackOperation>> {
        // With reusable packages or container support, all ids are loaded in a single call, and
        // the reload list is ignored.
        if (useReusablePackages || PackOperation.isContainerSupported()) {
            return repository.loadPackOperations(
                pickingId,
                packOperationIds + completePackOperationIds,
            )
        }

        // Only the operations marked for reload are loaded again; the rest are fetched as they are
        val reloadOperations = if (packOperationIdsToReload.isEmpty()) {
            // An empty reload list makes no repository call.
            Try.Success(emptyList())
        } else {
            repository.loadPackOperations(pickingId, packOperationIdsToReload)
        }
        if (reloadOperations is Try.Error) return reloadOperations
        reloadOperations as Try.Success
        // Ids are deduplicated and the reloaded ones removed. For example, ids [1,2] and [2,3]
        // with reload [1] fetch [2,3].
        val otherPackOperationIds = (
                packOperationIds + completePackOperationIds
                ).distinct() - packOperationIdsToReload.toSet()
        val otherPackOperationsResult = repository.getPackOperations(
            pickingId,
            otherPackOperationIds,
        )
        return when (otherPackOperationsResult) {
            is Try.Error -> otherPackOperationsResult
            is Try.Success -> {
                try {
                    // Reloaded operations come first, followed by the fetched ones.
                    Try.Success(reloadOperations.value + otherPackOperationsResult.value)
                } catch (e: Throwable) {
                    Try.Error(e)
                }
            }
        }
    }
}
