/*
 * Renames the destination package of a picking's last package level and reports progress as a flow
 * of UI states, emitting Loading first and then Success or Error based on the repository call's
 * Try result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RenamePackageUseCase(
    private val repository: PackingRepository
) {
    operator fun invoke(
        picking: StockPicking,
        packingItems: List<PackingLineRecyclerAdapter.PackingItem>,
        newNameForPackage: String
    ): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading)

        // Destination package of the first non-header line in the picking's last package level
        val destPackLevelId = picking.packageLevelIds.last()
        val destPack = packingItems
            .filter { !it.isHeader }
            .find { ValueHelper.eq(it.packOperation?.packageLevel, destPackLevelId) }
            ?.packOperation
            ?.destinationPackage
            ?: return@flow

        val updates = ErpRecord()
        updates.put("name", newNameForPackage)
        // Only the name field is written, and the package is addressed by its key.
        val res = repository.renamePackage(updates, destPack.key)

        emit(
            when (res) {
                is Try.Success -> UiState.Success(Unit)
                is Try.Error -> UiState.Error()
            }
        )
    }
}
