/*
 * Spreads an entered quantity for a product without serial numbers across a picking's lines and
 * saves it in one write. Lines are visited in order, and each is filled up to its planned
 * quantity. Each updated line also gets package, owner and destination values. All line updates
 * are then sent as a single one-to-many update on the picking. Results come as a flow: Loading
 * first, then Success or Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConfirmTrackingProductWithoutSerialUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    operator fun invoke(
        pickingId: ErpId,
        packOperation: PackOperation,
        packOperations: List<PackOperation>,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        destinationLocationId: ErpId?,
        packOperationUom: UnitOfMeasure?,
        currentQty: Float
    ): Flow<UiState<Unit>> = flow {
        emit(UiState.Loading())
        val update = ArrayList<OE2ManyUpdateOperation>()
        var currentQty = currentQty
        // Precision used when comparing quantities; without a unit of measure, 3 digits are used.
        val countOfDigits = packOperationUom?.let { it.countOfDigits  } ?: 3
        //Calculate quantities for lines and update related operation
        packOperations.forEach {
            // Once the entered quantity is used up, the remaining lines get no update.
            if (!(currentQty > 0)) {
                return@forEach
            }

            val newQty: Float
            // The selected operation's done quantity is added to what is left before comparing
            // with this line's planned quantity. Example: 5 left, done 2, planned 4 gives 7 > 4,
            // so the line takes 4 and 1 is left; a next line planned 10 then takes 1 + 2 = 3 and
            // nothing is left.
            if (ValueHelper.scale(currentQty + packOperation.doneQTY, countOfDigits) > it.productUomQTY) {
                newQty = it.productUomQTY
                currentQty -= newQty
            } else {
                newQty = currentQty + packOperation.doneQTY
                currentQty = 0f
            }

            //Create common property set for each line
            val propertyValues = ErpRecord()
            //Set quantity to related pack operation line
            propertyValues.put(PackOperation.getFieldDoneQty(), newQty)
            //Set source and destination packages
            propertyValues.put("package_id", sourcePackageId ?: false)
            propertyValues.put("result_package_id", destinationPackageId ?: false)
            //Set owner if selected
            customerId?.let {
                propertyValues.put("owner_id", it)
            }
            //Set destination if selected
            var destinationLocation = destinationLocationId
            destinationLocation?.let {
                // A destination equal to the selected operation's current destination is not sent.
                if (it == packOperation.destination?.key) {
                    destinationLocation = null
                }
                destinationLocation?.let {
                    propertyValues.put("location_dest_id", it)
                }
            }

            //Set picked status identification for 17.x ERP version
            if (ErpService.getInstance().isV17 &&
                !FieldsProvider.getInstance().isContainsField(PackOperation.getModel(), "qty_done")
            ) {
                // Only set when the server reports version 17 and the line model has no qty_done
                // field.
                propertyValues.put("picked", true)
            }

            //Create line update
            update.add(OE2ManyUpdateOperation(it.id, propertyValues))
        }

        //Send update request for related picking
        val pickingValues = ErpRecord().apply {
            put(StockPicking.getLinesIDField(), update)
        }

        // One request carries all line updates, even when the list is empty.
        val updateResponse = warehouseTransferRepository.updateStockPicking(
            pickingId,
            pickingValues
        )
        // Failure details are not passed on; only a bare Error is emitted.
        when(updateResponse) {
            is Try.Error -> emit(UiState.Error())
            is Try.Success -> emit(UiState.Success(Unit))
        }
    }.withTraceUiState("ConfirmTrackingProductWithoutSerialUseCase.invoke")


}
