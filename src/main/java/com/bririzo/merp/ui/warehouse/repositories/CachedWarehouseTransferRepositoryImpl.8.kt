package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Remote update operations: each sends a changed record to the server and
// awaits the result on the IO dispatcher.
class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    /**
     * The model name sent with the id decides which record is changed, so each method must pair
     * its id with the matching model.
     */
    override suspend fun updateStockPicking(id: ErpId, record: ErpRecord): Try<Boolean> {
        // updateModelAsync runs in the caller's context, before the dispatcher switch. Only the
        // await happens on Dispatchers.IO. Every method below follows the same order, and the Try
        // comes back from the await unchanged.
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, "stock.picking", record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updatePickingWave(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, StockPickingWave.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateStockPackageLevel(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, StockPackageLevel.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateStockMove(id: ErpId, record: ErpRecord): Try<Boolean> {
        // As in updateStockPicking, the model name here is a literal string, not a getModel()
        // value.
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, "stock.move", record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updatePackOperation(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, PackOperation.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updateLot(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, StockProductionLot.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun updatePackage(id: ErpId, record: ErpRecord): Try<Boolean> {
        val deferred = getDataService().updateModelAsync(UpdateModelRequest(id, StockQuantPackage.getModel(), record))
        return withContext(Dispatchers.IO) { deferred.await() }
    }
}
