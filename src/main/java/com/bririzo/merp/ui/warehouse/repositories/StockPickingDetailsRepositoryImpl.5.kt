package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.PostMessageRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    /**
     * Each repository instance builds its own DataService rather than sharing one.
     */
    private val dataService = DataService()

    override suspend fun addLogNote(pickingId: ErpId, note: String): Try<out ErpId> {
        return dataService.postMessageAsync(
            PostMessageRequest(pickingId, "stock.picking", note)
        ).await()
    }

    override suspend fun updateStockNote(pickingId: ErpId, note: String): Try<Boolean> {
        // The record carries only "note", so no other field of the picking is sent with this
        // write.
        val record = ErpRecord()
        record.put("note", note)
        return dataService.updateModelAsync(
            UpdateModelRequest(pickingId, "stock.picking", record)
        ).await()
    }

    override suspend fun updateStockMove(record: ErpRecord, id: ErpId): Try<Boolean> {
        return dataService.updateModelAsync(
            UpdateModelRequest(id, "stock.move", record)
        ).await()
    }

    override suspend fun updatePackOperation(record: ErpRecord, id: ErpId): Try<Boolean> {
        return dataService.updateModelAsync(
            UpdateModelRequest(id, PackOperation.getModel(), record)
        ).await()
    }

    // Writes the picking, then reloads it so the caller gets the server's current state.
    override suspend fun updateStockPickingAndGetUpdated(
        record: ErpRecord,
        id: ErpId
    ): Try<out StockPicking> {
        // If the write fails, its error is passed back unchanged and the picking is not reloaded.
        return when (val updated = updateStockPicking(record, id)) {
            is Try.Success -> loadPicking(id)
            is Try.Error -> updated
        }
    }

    override suspend fun updateStockPicking(record: ErpRecord, id: ErpId): Try<out ErpId> {
        val updateResult = dataService.updateModelAsync(
            UpdateModelRequest(id, "stock.picking", record)
        )
        // The update request is started before the context switch, so only awaiting its result
        // runs on Dispatchers.IO.
        return withContext(Dispatchers.IO) { awaitUpdatedPicking(updateResult, id) }
    }
}
