/*
 * Loads a destination package, then follows its container links upward to the outermost package
 * and returns both in a DestinationContainerData; a failed lookup at any step makes the whole
 * result an Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository

class GetDestinationPackageChainUseCase(
    private val repository: WarehouseTransferRepository,
) {
    suspend operator fun invoke(packageId: ErpId): Try<DestinationContainerData> {
        return repository.getPackage(packageId, ContainerType.DESTINATION_CONTAINER)
            .flatMap { pack: StockQuantPackage ->
                findOutermostContainer(pack)
                    .tryMap { topLevel: StockQuantPackage? -> DestinationContainerData(pack, topLevel) }
            }
    }

    private suspend fun findOutermostContainer(pack: StockQuantPackage): Try<StockQuantPackage?> {
        // Recursion guard
        val processed = mutableSetOf(pack.id)
        var parentId = pack.container?.id
        var parent: StockQuantPackage? = null
        // The set stops the walk on a repeated id, so a cycle ends it: for A in B in A, B is
        // loaded, A is refused, and B is kept as outermost.
        while (parentId != null && processed.add(parentId)) {
            // A failed parent lookup drops any parents already found.
            parent = repository.getPackage(parentId, ContainerType.DESTINATION_CONTAINER).getOrNull() ?: return Try.Error()
            parentId = parent.container?.id
        }
        // Null when the package has no container; otherwise only the outermost package, rebuilt
        // from an ErpIdPair of it.
        return Try.Success(parent?.let { StockQuantPackage(ErpIdPair(it)) })
    }
}
