package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyDeleteOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpSpecification
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.UpdateModelRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Remote calls for saving a picking, unpacking a package level, unreserving stock and
// checking availability.
class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {

    private val dataService = DataService()

    override suspend fun webSaveStockPicking(
        changedFieldsRecord: ErpRecord,
        stockPickingId: ErpId,
        specification: Map<String, ErpSpecification>
    ): Try<List<StockPicking>> {
        val request = WebSaveRequest(
            recordId = stockPickingId,
            record = changedFieldsRecord,
            model = "stock.picking",
            fieldsSpec = specification
        )
        // The call starts here, and only waiting for its result runs on the IO dispatcher.
        val deferred = dataService.webSave(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun unpackPackage(stockPackageLevel: StockPackageLevel): Try<Boolean> {
        // Servers older than v19 drop the whole package level with a one2many delete command on
        // the picking, sent as a single update.
        if (!ErpService.getInstance().isV19andHigher()) {
            val deletePackageLevelOperation = OE2ManyDeleteOperation<StockPackageLevel>(stockPackageLevel.id)
            val changedRecord = ErpRecord()
            changedRecord.put("package_level_ids_details", listOf(deletePackageLevelOperation))
            val request = UpdateModelRequest(
                modelId = stockPackageLevel.picking.key,
                modelName = "stock.picking",
                record = changedRecord
            )
            return dataService.updateModelAsync(request).await()
        }

        // From v19 on, the package is removed from the move lines instead of deleting the level
        return unpackPackageOdoo19(stockPackageLevel)
            .map { true }
    }

    private suspend fun unpackPackageOdoo19(stockPackageLevel: StockPackageLevel): Try<Boolean> {
        // A missing picking, missing pack operations or an empty list each end with an error
        // before any request is made.
        val pickingErpId = stockPackageLevel.picking?.key ?: return Try.Error()
        val opForPackages = stockPackageLevel.packOperationsForPackages ?: return Try.Error()
        if (opForPackages.isEmpty()) return Try.Error()

        val mappedPackOps = opForPackages.map { packOp ->
            val resultPackWithoutPackage = ErpRecord("result_package_id", false)
            OE2ManyUpdateOperation(packOp.id, resultPackWithoutPackage)
        }

        // All move line updates go into one record, so one request covers every line. Two pack
        // operations give two update commands.
        val moveUpdateRecord = ErpRecord("move_line_ids", mappedPackOps)
        val request = UpdateModelRequest(
            modelId = pickingErpId,
            modelName = "stock.picking",
            record = moveUpdateRecord
        )
        val deferred = dataService.updateModelAsync(request)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun unreserve(pickingId: ErpId): Try<BaseAction> {
        val buttonRequest = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            "do_unreserve"
        )
        val deferred = dataService.callButtonAsync(buttonRequest)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

    override suspend fun checkAvailability(pickingId: ErpId): Try<BaseAction> {
        // Before v11 availability is checked with do_prepare_partial. From v11 on, action_assign
        // is called instead.
        var checkAvailabilityMethod = "do_prepare_partial"
        if (ErpService.getInstance().isV11AndHigher()) checkAvailabilityMethod = "action_assign"

        val buttonRequest = CallButtonRequest(
            "stock.picking",
            listOf(pickingId),
            checkAvailabilityMethod
        )
        val deferred = dataService.callButtonAsync(buttonRequest)
        return withContext(Dispatchers.IO) { deferred.await() }
    }

}
