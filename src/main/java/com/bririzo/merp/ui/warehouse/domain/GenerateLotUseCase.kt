/*
 * Builds a new stock lot record from product, picking, date and quantity inputs, then creates it
 * on the server and reports progress as a flow of UI states. The invoke flow emits Loading first,
 * fills the record's fields, and takes the lot name as given or asks the repository for a default
 * name. Only when a name is resolved does it call createLot, and either step failing ends in one
 * error state. Dates derived from the expiration date come from the getDateFromField extension,
 * whose shift direction depends on the server version.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GenerateLotUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
) {

    operator fun invoke(
        name: String?,
        productData: ErpRecord?,
        picking: StockPicking?,
        companyId: ErpId?,
        packOperation: PackOperation?,
        bestBeforeDate: Date?,
        bestExpirationDate: Date?,
        currentQuantity: Float
    ): Flow<UiState<ErpId>> = flow {
        emit(UiState.Loading())
        val createdLotErp = StockProductionLot(ErpRecord())
        // The pack operation's product wins over productData's id; if both are null, product_id is
        // left unset.
        val productId = packOperation?.product?.key ?: productData?.id
        productId?.let { erpId -> createdLotErp.put("product_id", erpId) }
        bestBeforeDate?.let { date ->
            createdLotErp.put("use_date", ValueHelper.getDateToPutOdoo(date))
        }
        bestExpirationDate?.let { date ->
            val dateField = if (ErpService.getInstance().isV14) "expiration_date" else "life_date"
            createdLotErp.put(dateField, ValueHelper.getDateToPutOdoo(date))
            // Without productData there is no variant, so the removal, alert and derived use dates
            // are all skipped.
            val variant = productData?.let { ProductVariant(productData) }
            // If the date conversion yields null, return@let skips the put and the field stays
            // unset.
            variant?.getDateFromField("removal_time", date)?.let { removalDate ->
                createdLotErp.put(
                    "removal_date",
                    ValueHelper.getDateToPutOdoo(removalDate) ?: return@let
                )
            }
            variant?.getDateFromField("alert_time", date)?.let { alertDate ->
                createdLotErp.put("alert_date", ValueHelper.getDateToPutOdoo(alertDate) ?: return@let)
            }
            // A derived use_date is only written when no explicit best-before date was given, so
            // it never overwrites the value set earlier.
            if (variant != null && bestBeforeDate == null) {
                variant.getDateFromField("use_time", date)?.let { useDate ->
                    createdLotErp.put("use_date", ValueHelper.getDateToPutOdoo(useDate) ?: return@let)
                }
            }
        }
        createdLotErp.put("product_qty", currentQuantity)
        // The company is only sent to v13 up to (not including) v18 servers
        companyId?.takeIf { ErpService.getInstance().isV13 && ErpService.getInstance().isV18andHigher.not() }
            ?.let {  createdLotErp.put("company_id", it) }

        // Without a picking id, kwArgs is null.
        val kwArgs = picking?.id?.let { pickingId -> mapOf("active_picking_id" to pickingId) }

        var response: Try<*> = ProductVariant(productData).let { variant ->
            if (name != null) {
                Try.Success(name)
            } else {
                warehouseTransferRepository.getDefaultLotName(
                    picking,
                    variant.id,
                    variant.lotSequenceId
                )
            }
        }
        // The lot is only created once a name is resolved; a failed name lookup falls through to
        // the error state.
        if (response is Try.Success<*>) {
            createdLotErp.put("name", response.value as String)
            response = warehouseTransferRepository.createLot(createdLotErp, kwArgs)
        }
        val emittedValue: UiState<ErpId> = when (response) {
            is Try.Success<*> -> {
                // The createLot success value is treated as the new lot's id.
                UiState.Success(response.value as ErpId)
            }
            else -> {
                UiState.Error(R.string.lot_creating_error)
            }
        }
        emit(emittedValue)

    }.withTraceUiState("GenerateLotUseCase.invoke")

    // Shifts the expiration date by the field's number of days; the direction depends on the server version
    private fun ProductVariant.getDateFromField(field: String, bestExpirationDate: Date?): Date? {
        // A field that is missing or holds false counts as unset, and the function returns null.
        if (contains(field) && get(field) != false) {
            val intValue = getIntValue(field)
            val cal = Calendar.getInstance()
            cal.time = bestExpirationDate
            cal.add(
                Calendar.DATE,
                if (ErpService.getInstance().isV15AndHigher) -intValue else intValue
            )
            return cal.time
        }
        return null
    }
}
