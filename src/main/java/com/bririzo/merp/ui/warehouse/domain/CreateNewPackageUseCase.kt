/*
 * Creates a package through the warehouse service and reports progress as a flow of UI states:
 * Loading first, then one final Error or service result. The package is named with the given name,
 * or else with a name fetched from the repository. The returned id is paired with that name to
 * form an ErpRecord.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateNewPackageUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync,
) {
    operator fun invoke(name: String): Flow<UiState<ErpRecord>> = flow {
        emit(UiState.Loading())
        // An empty name falls back to the default package name from the server
        val packageSourceName = name.takeUnless { it.isEmpty() }
            ?: warehouseTransferRepository.getDefaultPackageName()
                .getOrNull()
            ?: run {
                emit(UiState.Error())
                // Leaving the flow builder here means createPackage is never called when no usable
                // name could be found.
                return@flow
            }
        val result = warehouseServiceAsync.createPackage(packageSourceName)
            .mapSuspend {
                // The record carries the name actually sent, so an empty input yields the
                // repository's name here.
                ErpRecord(
                    ErpIdPair(it, packageSourceName)
                )
            }
            .toUiState()
        emit(result)
    }.withTraceUiState("CreateNewPackageUseCase.invoke")
}
