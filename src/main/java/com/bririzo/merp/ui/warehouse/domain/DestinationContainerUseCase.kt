/*
 * Applies container edits to a picking's pack operations through the warehouse repository and
 * reports each as a flow of UI states. Every public method hands a suspend step to
 * containerOperation, which emits Loading, runs the step, then reloads the destination package and
 * container shown for the first matching pack operation. A successful reload is emitted as
 * Success. On any failure, the current data is re-read, emitted with isApplied set to false if it
 * loads, and then followed by an Error message.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DestinationContainerUseCase(private val repository: WarehouseTransferRepository) {

    fun invoke(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        destinationPackageId: ErpId,
        packageIdToPutInContainer: ErpId,
        containerId: ErpId
    ): Flow<UiState<DestinationContainerData>> {
        // Two writes in sequence: each listed line gets destinationPackageId as its result
        // package, then packageIdToPutInContainer is pointed at containerId.
        return containerOperation(pickingId, packOperationIds, "invoke") {
            setLinesDestinationPackage(pickingId, packOperationIds, destinationPackageId)
                .and { setPackageDestination(packageIdToPutInContainer, containerId) }
        }
    }

    fun replace(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        currentContainerId: ErpId,
        containerId: ErpId
    ): Flow<UiState<DestinationContainerData>> {
        return containerOperation(pickingId, packOperationIds, "replace") {
            // Finds the package that currentContainerId now holds for these lines, then moves that
            // package into the new container.
            loadPackageInContainer(packOperationIds, currentContainerId)
                .and { packageId -> setPackageDestination(packageId, containerId) }
        }
    }

    private suspend fun loadPackageInContainer(
        packOperationIds: List<ErpId>,
        containerId: ErpId
    ): Try<ErpId> {
        // Matches packages whose package_dest_id is the container and whose move_line_ids include
        // any of the given ids. Only the first match is used. No match becomes Try.Error, so the
        // caller reports a failure.
        return repository.searchPackages(
            domain = arrayOf(
                OEDomain.eq("package_dest_id", containerId),
                OEDomain.`in`("move_line_ids", packOperationIds)
            )
        ).map { packages -> packages.firstOrNull()?.id }
            .and { maybeId ->
                maybeId?.let { Try.Success(it) }
                    ?: Try.Error()
            }
    }

    fun clear(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        containerId: ErpId
    ): Flow<UiState<DestinationContainerData>> {
        return containerOperation(pickingId, packOperationIds, "clear") {
            // Writes false instead of an id to detach the package from its container, which is why
            // setPackageDestination accepts Any.
            loadPackageInContainer(packOperationIds, containerId)
                .and { packageId -> setPackageDestination(packageId, false) }
        }
    }

    fun delete(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        containerId: ErpId
    ): Flow<UiState<DestinationContainerData>> {
        return containerOperation(pickingId, packOperationIds, "delete") {
            // Removes the container package record itself. The reload afterwards shows whatever
            // the lines reference once it is gone.
            repository.deletePackage(containerId)
        }
    }

    private fun <T> containerOperation(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        traceName: String,
        operation: suspend () -> Try<T>
    ): Flow<UiState<DestinationContainerData>> {
        // The trace name gets the method name appended, for example
        // "DestinationContainerUseCase.clear".
        return flow<UiState<DestinationContainerData>> {
            emit(UiState.Loading(R.string.progress_loading))
            // The reload is chained after the operation, so Success carries the data as it stands
            // after the change.
            operation()
                .and { loadDestinationContainer(pickingId, packOperationIds) }
                .let { result ->
                    when (result) {
                        is Try.Success -> {
                            val data = result.value
                            emit(UiState.Success(data))
                        }
                        is Try.Error -> {
                            // Show the current state again before reporting the failure
                            val reloaded = loadDestinationContainer(pickingId, packOperationIds)
                            if (reloaded is Try.Success) {
                                // isApplied = false marks the shown data as not reflecting the
                                // requested change. If this reload also fails, only the error is
                                // emitted.
                                emit(UiState.Success(reloaded.value.copy(isApplied = false)))
                            }
                            emit(UiState.Error(R.string.error_updating_destination_container))
                        }
                    }
                }
        }.withTraceUiState("DestinationContainerUseCase.$traceName")
    }

    private suspend fun setLinesDestinationPackage(
        pickingId: ErpId,
        packOperationIds: List<ErpId>,
        destinationPackageId: ErpId
    ): Try<Boolean> {
        // Sends one update operation per pack operation id inside the picking's lines field, each
        // setting result_package_id.
        return repository.updateStockPicking(
            id = pickingId,
            record = ErpRecord().apply {
                put(
                    StockPicking.getLinesIDField(), packOperationIds.map { packOperation ->
                        OE2ManyUpdateOperation(
                            packOperation,
                            ErpRecord().apply {
                                put("result_package_id", destinationPackageId)
                            }
                        )
                    }
                )
            }
        )
    }

    /**
     * containerId is Any so both an ErpId and false can be written to package_dest_id.
     */
    private suspend fun setPackageDestination(packageId: ErpId, containerId: Any): Try<Boolean> {
        return repository.updatePackage(
            id = packageId,
            record = ErpRecord().apply {
                put("package_dest_id", containerId)
            }
        )
    }

    internal suspend fun loadDestinationContainer(
        pickingId: ErpId,
        packOperationIds: List<ErpId>
    ): Try<DestinationContainerData> {
        // Prefers the pack operation whose id equals the first requested id, and otherwise falls
        // back to the first loaded one. For example, requested [7, 9] with loaded order [9, 7]
        // picks 7. An empty id list picks the first loaded operation. No loaded operations yields
        // Try.Error.
        return repository.loadPackOperations(pickingId, packOperationIds)
            .map { packOperations ->
                packOperations.firstOrNull { packOperation ->
                    packOperation.id == packOperationIds.firstOrNull()
                } ?: packOperations.firstOrNull()
            }.map { packOperation ->
                packOperation?.let {
                    DestinationContainerData(
                        packOperation.destinationPackageToDisplay?.let(::StockQuantPackage),
                        packOperation.containerId?.let(::StockQuantPackage)
                    )
                }
            }.and { data ->
                data?.let { Try.Success(it) } ?: Try.Error()
            }
    }
}
