/*
 * Adds a product to a stock picking as new move lines, then optionally puts it in a pack, and
 * reports progress as a flow of UI states. invoke builds one or more move-line records through
 * getCurrentPackOperation and wraps each in a create operation. It writes them to the picking
 * through the repository. Only if that write succeeds, and packing is requested, does it call the
 * async warehouse service. The flow emits Loading first and then exactly one Success or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.remote.WarehouseServiceAsync
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.Unit

/**
 * Holds no state of its own beyond the repository and service, so one instance can serve repeated
 * invocations.
 */
class ConfirmAddNewProductUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val warehouseServiceAsync: WarehouseServiceAsync,
) {
    /**
     * The flow is cold, so nothing is sent until a collector subscribes. The returned flow is
     * wrapped by withTraceUiState under a fixed trace name.
     */
    operator fun invoke(
        activity: AppCompatActivity,
        pickingId: ErpId,
        productData: ErpRecord,
        sourceLocationId: ErpId,
        destinationLocationId: ErpId,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        erpLotPair: ErpIdPair?,
        productPackaging: ProductPackaging?,
        collectedSerialNumber: List<PackOperation>,
        qty: Float,
        isLotTracking: Boolean,
        isSerialTracking: Boolean,
        needPutInPack: Boolean
    ): Flow<UiState<Unit>> {
        return flow {
            emit(UiState.Loading())

            // One move line per collected serial number, otherwise a single line with the given quantity
            val pack = if(isSerialTracking) {
                // Serial tracking ignores qty and erpLotPair: every collected entry becomes a line
                // of quantity 1 with that entry's own lot, so three serials give three lines. An
                // empty list yields no lines at all.
                collectedSerialNumber.map {
                    OE2ManyCreateOperation(
                        getCurrentPackOperation(productData,
                            sourceLocationId,
                            destinationLocationId,
                            sourcePackageId,
                            destinationPackageId,
                            customerId,
                            1f,
                            erpLotId = it.lot?.key
                        )
                    )

                }
            } else {
                // A lot is attached only under lot tracking, so a lot pair passed for an untracked
                // product is dropped.
                listOf(OE2ManyCreateOperation(getCurrentPackOperation(productData,
                    sourceLocationId,
                    destinationLocationId,
                    sourcePackageId,
                    destinationPackageId,
                    customerId,
                    qty,
                    erpLotId = if (isLotTracking) erpLotPair?.key else null
                )))
            }
            // The picking update carries only the move-line field, holding create commands for the
            // new lines.
            val stockPicking = ErpRecord().apply {
                put(StockPicking.getMoveLineIdsField(), pack)
            }

            when(val updateStockPickingTry = warehouseTransferRepository.updateStockPicking(pickingId, stockPicking)) {
                is Try.Success -> {
                            // Packing is attempted only after the move lines were written
                            // successfully. A failed update skips packing entirely.
                            if (needPutInPack) {
                                when(
                                    warehouseServiceAsync.putInPack(
                                        activity = activity,
                                        stockPickingId = pickingId,
                                        productPackaging = productPackaging
                                    )
                                ) {
                                    is Try.Success -> {
                                        emit(UiState.Success(Unit))
                                    }
                                    is Try.Error -> {
                                        // Errors carry no cause, so the caller cannot tell a
                                        // failed pack from a failed update.
                                        emit(UiState.Error())
                                    }
                                }
                            } else {
                                emit(UiState.Success(Unit))
                            }
                }
                is Try.Error -> {
                    emit(UiState.Error())
                }
            }
        }.withTraceUiState("ConfirmAddNewProductUseCase.invoke")
    }

    /**
     * Builds the field map for one move line. Optional identifiers are added only when non-null,
     * so absent keys are left for the server to default.
     */
    private fun getCurrentPackOperation(
        productData: ErpRecord,
        sourceLocationId: ErpId,
        destinationLocationId: ErpId,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        qty: Float,
        erpLotId: ErpId?
    ): ErpRecord {
        return ErpRecord().apply {
            put("product_id", productData.id)
            // The unit comes from the key of the product's uom_id pair, and is null if the product
            // record lacks it.
            put(PackOperation.getProductUomField(), productData.getErpIdPair("uom_id")?.key)
            put("location_id", sourceLocationId)
            put("location_dest_id", destinationLocationId)
            erpLotId?.let {
                put("lot_id", erpLotId)
            }
            sourcePackageId?.let {
                put("package_id", sourcePackageId)
            }
            destinationPackageId?.let {
                put("result_package_id", destinationPackageId)
            }
            customerId?.let {
                put("owner_id", customerId)
            }

            put(PackOperation.getFieldDoneQty(), qty)
            // This flag is written only when the connected server is not V17.
            if (ErpService.getInstance().isV17.not()) {
                put("is_initial_demand_editable", false)
            }

            // location_processed is set only when the cached field list for the move-line model
            // contains it. The loop stops at the first match.
            if (FieldsProvider.getInstance().isContains(PackOperation.getModel())) {
                val fields = FieldsProvider.getInstance().getFields(PackOperation.getModel())
                for (field in fields) {
                    if (field == "location_processed") {
                        put("location_processed", false)
                        break
                    }
                }
            }
        }
    }
}
