/*
 * Splits part of a pack operation's quantity into a new stock move line and lowers the original
 * line's reserved quantity. Both changes are sent in one repository update of the parent stock
 * move. The new line's fields come from splitStockMoveLineRecord. The flow first emits Loading,
 * then emits Success or a bare Error depending on the repository's Try result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyCreateOperation
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.withTraceUiState
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SendSplitProductRequestUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    /**
     * The caller collects the returned flow. Nothing is sent until collection starts, because the
     * body runs inside the flow builder.
     */
    operator fun invoke(
        packOperation: PackOperation,
        sourceLocationId: ErpId?,
        destinationLocationId: ErpId,
        sourcePackageId: ErpId?,
        destinationPackageId: ErpId?,
        customerId: ErpId?,
        packOperationUom: UnitOfMeasure?,
        erpLotPair: ErpIdPair?,
        quantity: Float,
        bestExpirationDate: Date?,
        isInputZone: Boolean
    ): Flow<UiState<PackOperation>> {
        return flow<UiState<PackOperation>> {
            emit(UiState.Loading())
            val newStockMoveLineRecord = splitStockMoveLineRecord(
                packOperation,
                sourceLocationId,
                destinationLocationId,
                sourcePackageId,
                destinationPackageId,
                customerId,
                erpLotPair,
                quantity,
                bestExpirationDate,
                isInputZone
            )
            // The original line keeps the quantity that was not split off
            val updatedStockMoveLineRecord = ErpRecord()
            // The remainder is scaled to the unit's digit count, or to 3 digits when no unit is
            // given. For example, productUomQTY 10 with quantity 4 gives 6.
            updatedStockMoveLineRecord.put(
                PackOperation.getReservedQtyField(),
                ValueHelper.scale(
                    packOperation.productUomQTY - quantity,
                    packOperationUom?.countOfDigits ?: 3
                )
            )
            val updateMoveRecord = ErpRecord()
            // The one2many field name depends on the server version: move_line_ids on V17,
            // move_line_nosuggest_ids otherwise. The create operation for the new line comes
            // before the update of the existing line, packOperation.id.
            updateMoveRecord.put(
                if (ErpService.getInstance().isV17) "move_line_ids" else "move_line_nosuggest_ids",
                listOf(
                    OE2ManyCreateOperation(newStockMoveLineRecord),
                    OE2ManyUpdateOperation(packOperation.id, updatedStockMoveLineRecord)
                )
            )

            // The stock move is addressed through packOperation.moveId.key. On success, the
            // PackOperation is built from the record that was sent, not from anything the
            // repository returns.
            val result = warehouseTransferRepository.updateStockMove(packOperation.moveId.key, updateMoveRecord)
            emit(
                when (result) {
                    is Try.Success -> UiState.Success(PackOperation(newStockMoveLineRecord))
                    is Try.Error -> UiState.Error()
                }
            )
        }.withTraceUiState("SendSplitProductRequestUseCase.invoke")
    }
}
