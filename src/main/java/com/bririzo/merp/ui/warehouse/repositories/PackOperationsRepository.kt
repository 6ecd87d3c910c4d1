/*
 * Declares suspend loaders for pack operations, stock moves and stock package levels, each
 * returning a Try that holds either the data or an error. Several loaders default their field set
 * to the model's fields(getFields()) result. The domain-based pack-operation loader also defaults
 * to an unlimited, unsorted page.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

interface PackOperationsRepository {

    suspend fun loadOutgoingRecords(
        id: ErpId,
        isWave: Boolean
    ): Try<List<ErpRecord>>

    /**
     * Overload that narrows the fields read for pack operations and package levels, with
     * fallbackToUnoptimized defaulting to true. The form above takes no field sets.
     */
    suspend fun loadOutgoingRecords(
        id: ErpId,
        isWave: Boolean,
        packOperationFields: Set<String>,
        packageLevelFields: Set<String>,
        fallbackToUnoptimized: Boolean = true
    ): Try<List<ErpRecord>>

    suspend fun loadPackOperations(
        domain: Array<Any>? = null,
        fields: Set<String> = PackOperation.fields(PackOperation.getFields()),
        pageController: ErpPageController = ErpPageController.unlimitedUnsorted()
    ): Try<List<PackOperation>>

    /**
     * Fetches by explicit ids rather than a domain, and takes no page controller.
     */
    suspend fun loadPackOperations(
        ids: List<ErpId>,
        fields: Set<String> = PackOperation.fields(PackOperation.getFields())
    ): Try<List<PackOperation>>

    suspend fun loadWaveOperationsToPick(waveId: ErpId): Try<List<PackOperation>>

    /**
     * Returns a single StockMove in a Try rather than a list.
     */
    suspend fun loadStockMove(
        id: ErpId,
        fields: Set<String> = StockMove.fields(StockMove.getFields())
    ): Try<StockMove>

    suspend fun loadStockMoves(
        ids: List<ErpId>,
        fields: Set<String> = StockMove.fields(StockMove.getFields())
    ): Try<List<StockMove>>

    suspend fun loadStockPackageLevels(
        domain: Array<Any>? = null,
        fields: Set<String> = StockPackageLevel.fields(StockPackageLevel.getFields())
    ): Try<List<StockPackageLevel>>
}
