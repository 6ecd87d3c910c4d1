/*
 * Runs the stock return wizard on the remote ERP server, one request at a time.
 * getStockReturnPickingData asks the server's onchange for the wizard's default values.
 * createReturns saves the wizard, presses its return button, and then loads the new picking and
 * its picking type. Every step returns a Try and is chained with flatMap, so the first error ends
 * the chain and no later request is sent. The fields requested, and the button pressed, depend on
 * the server version.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.CallButtonRequest
import com.bririzo.merp.remote.requests.CallOnChangeRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.WebSaveRequest
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.domain.ReturnTransferData
import com.bririzo.merp.ui.warehouse.framents.ReturnType
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.StockReturnPicking
import com.bririzo.merp.util.buildSpecification
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReturnRepositoryImpl : ReturnRepository {

    /**
     * Created on first use, then shared by every request this repository makes.
     */
    private val dataService: DataService by lazy { DataService() }

    /**
     * Builds an onchange specification from the flag and sends it with the given values and no
     * triggering field name. The result is wrapped as a StockReturnPicking.
     */
    override suspend fun getStockReturnPickingData(
        values: ErpRecord,
        isV18AndHigher: Boolean
    ): Try<StockReturnPicking> {
        // Empty specification for fields requested without sub-fields
        val holder = Any()
        val returnPickingLineFields = buildList {
            add("product_id.display_name")
            add("uom_id.display_name")
            add("move_id.display_name")
            add("quantity")
            add("to_refund")
            // move_quantity is requested only when isV18AndHigher is true.
            if (isV18AndHigher) {
                add("move_quantity")
            }
        }

        val onChangeFields = buildMap {
            put("picking_id", holder)
            put("product_return_moves", mapOf("fields" to buildSpecification(returnPickingLineFields)))
            // Servers below version 18 also return the location fields. Of original_location_id,
            // only display_name is read.
            if (!isV18AndHigher) {
                put("parent_location_id", holder)
                put("subcontract_location_id", holder)
                put("original_location_id", mapOf("fields" to buildSpecification(listOf("display_name"))))
            }
        }

        // The request is started here, and its result is awaited on the IO dispatcher below.
        val response = dataService.callOnChangeAsync(
            CallOnChangeRequest(
                model = "stock.return.picking",
                values = values,
                fieldName = emptyList(),
                fieldOnChange = onChangeFields,
                context = emptyMap<String, Any>(),
            ),
        )

        return withContext(Dispatchers.IO) {
            response.await()
                .map { StockReturnPicking(ErpRecord(it.value)) }
        }
    }

    /**
     * Runs three steps in order: save the wizard, call its return action, then load the transfer
     * that was created. A null action id becomes an error, and the loaded transfer data is then
     * passed through notNull.
     */
    override suspend fun createReturns(
        returnType: ReturnType,
        record: ErpRecord,
        versionProvider: OdooVersionProvider
    ): Try<ReturnTransferData> {
        return saveStockPickingReturn(record)
            .flatMap { id ->
                actionCreateReturns(returnType, id, versionProvider)
                    .flatMap {
                        // This is null when the button result is not a WindowAction or has no
                        // resId.
                        if (it == null) {
                            return@flatMap Try.Error(Exception("Action ID is null"))
                        }
                        loadReturnedTransferData(it).notNull()
                    }
            }
    }

    private suspend fun saveStockPickingReturn(
        record: ErpRecord
    ): Try<ErpId> {
        val response = dataService.webSave(
            WebSaveRequest(
                record = record,
                model = "stock.return.picking",
            ),
        )

        // Uses the id of the first record that the save returns.
        return withContext(Dispatchers.IO) {
            response.await()
                .map { it.first().id }
        }
    }

    /**
     * The button method name comes from returnType, which chooses it through versionProvider.
     */
    private suspend fun actionCreateReturns(returnType: ReturnType, id: ErpId, versionProvider: OdooVersionProvider): Try<ErpId?> {
        val response = dataService.callButtonAsync(
            CallButtonRequest(
                model = "stock.return.picking",
                ids = listOf(id),
                method = returnType.getReturnAction(versionProvider),
            ),
        )

        // Any result other than a WindowAction is mapped to null, not to an error.
        return withContext(Dispatchers.IO) {
            response.await()
                .map { (it as? WindowAction)?.resId }
        }
    }

    /**
     * Gives Success(null) when the picking or its picking type is not found, and passes on any
     * request error.
     */
    private suspend fun loadReturnedTransferData(transferId: ErpId): Try<ReturnTransferData?> {
        return loadPicking(transferId)
            .flatMap { picking ->
                if (picking == null) {
                    return@flatMap Try.Success(null)
                }

                // The picking's pickingType key is the id used to load the stock.picking.type
                // record.
                loadStockPickingType(picking.pickingType.key)
                    .map { pickingType ->
                        pickingType?.let { ReturnTransferData(picking, it) }
                    }
            }
    }

    private suspend fun loadPicking(transferId: ErpId): Try<StockPicking?> {
        val response = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "stock.picking",
                ids = listOf(transferId),
                fields = StockPicking.fields(StockPicking.getFields()),
            ),
        )

        // Only the first returned record is used, and an empty result gives null.
        return response.await()
            .map { it.firstOrNull()?.let { record -> StockPicking(record) } }
    }

    private suspend fun loadStockPickingType(pickingTypeId: ErpId): Try<StockPickingType?> {
        val response = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = "stock.picking.type",
                ids = listOf(pickingTypeId),
                fields = StockPickingType.fields(StockPickingType.getFields()),
            ),
        )

        // As in loadPicking, the first record is used, or null when none comes back.
        return response.await()
            .map { it.firstOrNull()?.let { record -> StockPickingType(record) } }
    }
}
