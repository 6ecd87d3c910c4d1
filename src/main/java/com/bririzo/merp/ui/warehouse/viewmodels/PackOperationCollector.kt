/*
 * Collects StockMoveData for one scanned pack operation and merges it with the view model's
 * current transfer product state before storing the result. Each value becomes a TransferData and
 * a TransferProductData, and any field the scan leaves empty falls back to the current state. If
 * the scan brings a different lot of the same product, a change-lot dialog appears and nothing is
 * stored until one of its two callbacks runs. Otherwise the merged state is stored and the
 * increment is applied at once. The shared Ref holders for the operation list, the increment and
 * the num pad value are read when emit runs and passed on to performIncrement.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.StockMoveData
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.TransferData
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The constructor values are fixed, but packOperations, increment and initialNumPadValue are
 * mutable holders. Their contents are read when emit runs or later, when a dialog callback fires.
 */
class PackOperationCollector<T>(
    private val packOperation: PackOperation,
    private val packOperations: Ref.ObjectRef<List<PackOperation>>,
    private val currentTransferData: TransferProductData,
    private val sourcePackage: StockQuantPackage?,
    private val destinationPackage: StockQuantPackage?,
    private val destinationContainer: StockQuantPackage?,
    private val product: ErpRecord,
    private val collectedSerialNumber: List<PackOperation>,
    private val model: WarehouseTransferViewModel,
    private val increment: Ref.IntRef,
    private val initialNumPadValue: Ref.ObjectRef<Float?>
) :
    FlowCollector<StockMoveData> {
    override suspend fun emit(value: StockMoveData) {
        // The arguments are positional, so they must follow TransferData's parameter order. The
        // last three carry over the completed operations, the default destination package and the
        // quantity from the current TransferData. When there is no current TransferData they
        // default to an empty list, null and 0f.
        val pickOperation = TransferData(
            value.stockMove,
            value.initialStockPickingItemsSource,
            value.initialStockPickingItemsDestination,
            value.initialStockPickingItemsProduct,
            value.productPackaging,
            value.isDecimalEnabled,
            value.packOperationUom,
            value.currentUom,
            value.productUom,
            value.packagingUom,
            value.initialSourceLocation,
            value.initialDemandUom,
            packOperation,
            packOperations.element,
            currentTransferData.transferData?.completePackOperations ?: emptyList(),
            currentTransferData.transferData?.defaultDestinationPackage,
            currentTransferData.transferData?.qty ?: 0f,
        )

        // Values from the scan take precedence. The current state supplies the lot, the ERP lot
        // pair and the source package only when the scan has none, and the source location always
        // comes from the scan.
        val lot = value.currentLot ?: currentTransferData.currentLot
        val pair = value.erpLotPair ?: currentTransferData.erpLotPair
        val src = value.sourceLocation
        val srcPkg = sourcePackage ?: currentTransferData.sourcePackage
        // A container is kept only while the package it belongs to is unchanged
        val srcCtnr = if (currentTransferData.sourceContainer != null && (sourcePackage == null || sourcePackage.id == currentTransferData.sourcePackage?.id)) {
            currentTransferData.sourceContainer
        } else {
            null
        }
        val dstPkg = destinationPackage ?: currentTransferData.destinationPackage
        // Unlike the source side, a destination container passed in explicitly wins outright.
        // Otherwise the current container is kept only if no new destination package was given or
        // it has the same id: with a current package id of 7, a new id of 7 keeps the container
        // and an id of 9 drops it.
        val dstCtnr = destinationContainer ?: if ((currentTransferData.destinationContainer != null) && (destinationPackage == null || destinationPackage.id == currentTransferData.destinationPackage?.id)) {
            currentTransferData.destinationContainer
        } else {
            null
        }
        val prodData = TransferProductData(
            productData = product,
            sourceLocation = src,
            sourcePackage = srcPkg,
            destinationPackage = dstPkg,
            currentLot = lot,
            collectedSerialNumber = collectedSerialNumber,
            transferData = pickOperation,
            erpLotPair = pair,
            sourceContainer = srcCtnr,
            destinationContainer = dstCtnr
        )
        // The comparison uses the state from before the merge. If the scan carried no lot, the
        // merged lot equals the current lot and no dialog opens.
        val currentProdLot = currentTransferData.currentLot
        val collectedLot = prodData.currentLot
        // Another lot of the same product was scanned: let the user choose which lot to keep
        if((currentProdLot != null && collectedLot != null) && (currentProdLot.id != collectedLot.id) && (currentProdLot.product?.key == collectedLot.product?.key)) {
            // The dialog is launched in viewModelScope, so emit returns without waiting for the
            // user's choice.
            model.viewModelScope.launch {
                val action = WarehouseTransferScreenAction.ShowDialogChangeLot(
                    collectedLot.name,
                    currentProdLot.name,
                    {
                        // This first callback keeps the previous lot. It stores the merged data
                        // with the lot and ERP pair reset to the current lot, then applies the
                        // increment.
                        model.update(model._transferProductData) {
                            prodData.copy(
                                currentLot = currentProdLot,
                                erpLotPair = ErpIdPair(currentProdLot)
                            )
                        }
                        WarehouseTransferViewModel.performIncrement(
                            model,
                            increment,
                            product,
                            initialNumPadValue,
                            value.postLoadUomOption
                        )
                    },
                    {
                        // This second callback accepts the newly scanned lot by storing the merged
                        // data unchanged.
                        model.update(model._transferProductData) {
                            prodData
                        }
                        WarehouseTransferViewModel.performIncrement(
                            model,
                            increment,
                            product,
                            initialNumPadValue,
                            value.postLoadUomOption
                        )
                    }
                )
                model._warehouseTransferScreenAction.emit(action)
            }
        } else{
            // The merged data is stored before performIncrement is called, the same order both
            // dialog callbacks use.
            model.update(model._transferProductData) {
                prodData
            }
            WarehouseTransferViewModel.performIncrement(
                model,
                increment,
                product,
                initialNumPadValue,
                value.postLoadUomOption
            )
            // GS1 is checked before HIBC, so when both flags are set only the GS1 accept event is
            // emitted. The dialog path emits neither accept event.
            if(model._isGS1Code.value) {
                model._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.AcceptGs1Event(
                        event = 1
                    )
                )
                return
            }
            if(model._isHIBCCode.value) {
                model._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.AcceptHIBCEvent(
                        event = 3
                    )
                )
                return
            }

        }

    }
}
