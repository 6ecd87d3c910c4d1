/*
 * Declares the data-access contract for batch transfers, modelled as stock picking waves. It
 * covers a paged wave listing, fetching a wave alone or together with its pickings and pack
 * operations, the assign, confirm and validate actions, and create and update. It also covers
 * lookups of warehouses, picking types, pickings and pack operations, each scoped by a wave id.
 * Every call except the listing suspends and returns its result wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import androidx.paging.PagingData
import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.ErpBaseResponse
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.flow.Flow

interface BatchTransferRepository {

    /**
     * This is not a suspend call; it returns a Flow that delivers pages as it is collected.
     * Because domain is an untyped List<Any>, the compiler does not check its shape.
     */
    fun getStockPickingWaves(
        domain: List<Any>,
        query: String,
    ): Flow<PagingData<StockPickingWave>>

    /**
     * Omitting fields requests the default set built from StockPickingWave.getFields(); loadWave uses
     * the same default.
     */
    suspend fun getWave(
        waveId: ErpId,
        fields: Set<String> = StockPickingWave.fields(StockPickingWave.getFields())
    ): Try<StockPickingWave>

    /**
     * The Triple holds the wave first, then its pickings, then its pack operations.
     */
    suspend fun getWaveWithPackOperations(waveId: ErpId): Try<Triple<StockPickingWave,
            List<StockPicking>, List<PackOperation>>>

    /**
     * This has the same signature and default fields as getWave, so a change to either default
     * should be made in both.
     */
    suspend fun loadWave(
        waveId: ErpId,
        fields: Set<String> = StockPickingWave.fields(StockPickingWave.getFields())
    ): Try<StockPickingWave>

    suspend fun validateWave(waveId: ErpId): Try<BaseAction>

    suspend fun updateWave(waveId: ErpId, record: ErpRecord): Try<ErpId>

    suspend fun getWarehouses(waveId: ErpId, warehouseIds: List<ErpId>): Try<List<Warehouse>>

    suspend fun getStockPickingTypes(
        waveId: ErpId,
        stockPickingTypeIds: List<ErpId>
    ): Try<List<StockPickingType>>

    suspend fun getStockPickings(waveId: ErpId, pickingIds: List<ErpId>): Try<List<StockPicking>>

    suspend fun getStockPicking(waveId: ErpId, pickingId: ErpId): Try<StockPicking>

    /**
     * The results are narrowed by both a product and a list of picking ids.
     */
    suspend fun getPackOperationsByPicking(waveId: ErpId, productId: ErpId, pickingIds: List<ErpId>): Try<List<PackOperation>>

    /**
     * Unlike confirmWave and validateWave, which return a BaseAction, this returns the raw
     * ErpBaseResponse.
     */
    suspend fun assignWave(waveId: ErpId): Try<ErpBaseResponse>

    suspend fun confirmWave(waveId: ErpId): Try<BaseAction>

    suspend fun createWave(record: ErpRecord): Try<ErpId>

    suspend fun getPackOperationsByIds(waveId: ErpId, productId: ErpId, ids: List<ErpId>): Try<List<PackOperation>>
}
