package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.UnlinkModelRequest
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each operation is a single server call; failures stay wrapped in Try and reach the caller as a
 * failed result rather than as an exception.
 */
internal class CachedWarehouseTransferRepositoryImpl(
    private val scanRepository: CachedScanRepository,
    private val packageInfoRepository: CachedScanRepository,
) : WarehouseTransferRepository {

    /**
     * Converts the reply of the package's button call into a window action.
     */
    override suspend fun callActionViewPicking(packId: ErpId): Try<WindowAction> {
        // The request is started here, before the dispatcher switch; only the wait and the mapping
        // run on the IO dispatcher.
        val deferred = getDataService()
            .callButtonAsync(
                CallButtonRequest(
                    model = StockQuantPackage.getModel(),
                    ids = listOf(packId),
                    method = "action_view_picking"
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { it.asWindowAction() }
        }
    }

    override suspend fun deletePackage(id: ErpId): Try<Boolean> {
        val deferred = getDataService()
            .unlinkModelAsync(
                request = UnlinkModelRequest(
                    id = id,
                    model = StockQuantPackage.getModel()
                )
            )
        return withContext(Dispatchers.IO) {
            // Any successful unlink maps to true, so false is never returned; a failed call stays
            // a failure inside Try.
            deferred.await()
                .map { true }
        }
    }

    override suspend fun rereservePick(pickingId: ErpId): Try<ErpId> {
        val deferred = getDataService()
            .callButtonAsync(
                CallButtonRequest(
                    model = "stock.picking",
                    ids = listOf(pickingId),
                    method = "rereserve_pick"
                )
            )
        return withContext(Dispatchers.IO) {
            // The server reply is discarded and the same picking id is returned on success.
            deferred.await()
                .map { pickingId }
        }
    }

    override suspend fun assignPicking(pickingId: ErpId): Try<ErpId> {
        val deferred = getDataService()
            .callButtonAsync(
                CallButtonRequest(
                    model = "stock.picking",
                    ids = listOf(pickingId),
                    method = "action_assign"
                )
            )
        return withContext(Dispatchers.IO) {
            // As with rereservePick, success yields the input id unchanged.
            deferred.await()
                .map { pickingId }
        }
    }

    override suspend fun getCustomer(pickingId: ErpId): Try<Customer> {
        val deferred = getDataService()
            .loadModelDataAsync(
                request = LoadModelDataRequest(
                    model = "res.partner",
                    ids = listOf(pickingId),
                    fields = Customer.fields(Customer.getFields())
                )
            )
        return withContext(Dispatchers.IO) {
            deferred.await()
                .map { Customer.fromLoadResponse(it) }
        }
    }
}
