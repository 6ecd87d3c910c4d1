/*
 * Unpacks a warehouse package as a flow of UI states. It emits Loading, looks up the stock package
 * level for the package (and picking, when given), has the warehouse service unpack the first
 * match, then emits Success or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Use case responsible for unpacking a package
 */
class UnpackPackageUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync
) {

    operator fun invoke(packId: ErpId, pickingId: ErpId?): Flow<UiState<Unit>> {
        return flow<UiState<Unit>> {
            emit(UiState.Loading())
            // The lookup result is narrowed to its first level, which andThen passes to
            // unpackPackage.
            emit(warehouseTransferRepository.getStockPackageLevel(buildList {
                // A null pickingId drops the picking filter, so the lookup matches the package in
                // any picking.
                if (pickingId != null) add(OEDomain.eq("picking_id", pickingId))
                add(OEDomain.eq("package_id", packId))
            }).map { it.first() }.andThen(warehouseServiceAsync::unpackPackage).let {
                // Either outcome is reduced to a bare UiState, so the unpack's payload and any
                // error details are dropped.
                when (it) {
                    is Try.Success -> UiState.Success(Unit)
                    is Try.Error -> UiState.Error()
                }
            })
        }.withTraceUiState("UnpackPackageUseCase.invoke")
    }
}
