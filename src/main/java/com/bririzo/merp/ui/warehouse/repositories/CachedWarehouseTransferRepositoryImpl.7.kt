package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CreateModelRequest
import com.bririzo.merp.remote.requests.GetDefaultValuesRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    override suspend fun getDefaultPackageName(): Try<String?> {
        val deferred = dataService.getDefaultValues(
            GetDefaultValuesRequest(
                model = StockQuantPackage.getModel(),
                names = setOf("name"),
            )
        )
        // The request is started before the switch, so only the wait runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            deferred.await().map { it.name }
        }
    }

    override suspend fun getDefaultLotName(picking: StockPicking, productId: ErpId?, lotSequenceId: ErpIdPair?): Try<String?> {
        // On version 19 and later, a known lot sequence yields the next name directly. Without a
        // sequence, or on older servers, naming falls back to the serial-name path.
        return if (ErpService.getInstance().isV19andHigher && lotSequenceId != null) {
            val deferred = dataService.nextById(lotSequenceId.key)
            withContext(Dispatchers.IO) { deferred.await() }
        } else {
            getDefaultSerialName(picking, productId)
        }
    }

    override suspend fun getDefaultSerialName(picking: StockPicking, productId: ErpId?): Try<String?> {
        // Same version gate for serials: the server call needs a product id, otherwise the
        // picking-based default is used.
        return if (ErpService.getInstance().isV19andHigher && productId != null) {
            val deferred = dataService.getDefaultSerialName(productId)
            withContext(Dispatchers.IO) { deferred.await() }
        } else {
            getDefaultLotSerialName(picking)
        }
    }

    /**
     * Asks for the default "name" of a new lot, with the picking supplied as the default record.
     */
    private suspend fun getDefaultLotSerialName(picking: StockPicking): Try<String?> {
        val deferred = dataService.getDefaultValues(
            GetDefaultValuesRequest(
                model = StockProductionLot.getModel(),
                names = setOf("name"),
                defaultRecord = picking,
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { it.name }
        }
    }

    override suspend fun createLot(record: ErpRecord, actionContext: Any?): Try<ErpId?> {
        return if (ErpService.getInstance().isV17AndHigher) {
            // The context is only passed on when it is a map of string keys to non-null values
            val nonNullMap = (actionContext as? Map<*, *>)?.takeIf { map ->
                map.keys.all { it is String }
                        && map.values.all { it != null }
            }

            val deferred = dataService.webSave(
                WebSaveRequest(
                    values = record,
                    modelName = StockProductionLot.getModel(),
                    specificationOptions = nonNullMap,
                )
            )
            withContext(Dispatchers.IO) { deferred.await() }
        } else {
            // Older servers get a plain create, and the action context is passed through
            // unfiltered.
            val deferred = dataService.createModelAsync(
                CreateModelRequest(
                    values = record,
                    modelName = StockProductionLot.getModel(),
                    context = actionContext
                )
            )
            withContext(Dispatchers.IO) { deferred.await() }
        }
    }
}
