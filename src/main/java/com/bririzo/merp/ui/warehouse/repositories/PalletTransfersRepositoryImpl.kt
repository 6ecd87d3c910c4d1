/*
 * Creates and loads pallet.transfer records through DataService, returning each outcome as a Try.
 * Both methods build a request, get an async handle, and await it inside
 * withContext(Dispatchers.IO).
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.ui.warehouse.model.PalletTransfer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PalletTransfersRepositoryImpl(
    private val dataService: DataService = DataService()
): PalletTransfersRepository {

    override suspend fun createPalletTransfer(record: ErpRecord): Try<ErpId> {
        val request = CreateModelRequest(record = record, model = "pallet.transfer")
        // The async handle is obtained on the caller's context; only the await runs on
        // Dispatchers.IO.
        val resultAsync = dataService.createModelAsync(request)
        return withContext(Dispatchers.IO) {
            resultAsync.await()
        }
    }

    override suspend fun getPalletTransfers(fields: Array<String>): Try<List<PalletTransfer>> {
        val request = LoadDataRequest(
            model = "pallet.transfer",
            fields = fields.intersect(PalletTransfer.getFields().toSet()))
        val recordsAsync = dataService.loadDataAsync(request)
        return withContext(Dispatchers.IO) {
            return@withContext when (val result = recordsAsync.await()) {
                is Try.Success -> try {
                    Try.Success(result.value.map { PalletTransfer(it) })
                } catch (ex: Throwable) {
                    Try.Error(ex)
                }
                is Try.Error -> result
            }
        }
    }
}
