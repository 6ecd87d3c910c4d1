/*
 * Flattens a stock move and one of its pack operations into a single immutable record that the
 * warehouse transfer screen can use. The companion factory copies move-level values from
 * StockMoveData and operation-level values from PackOperationData. For a group line it first
 * builds a combined PackOperation whose quantity is the sum of all listed operations. Otherwise
 * the given operation is used as it is.
 */
package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.domain.PackOperationData
import com.bririzo.merp.ui.warehouse.domain.StockMoveData

/**
 * The three trailing fields have defaults, so a caller that has no variant or customer can leave
 * them out; the customer field is enabled unless told otherwise.
 */
data class TransferData(
    val stockMove: StockMove,
    val initialStockPickingItemsSource: List<ErpIdPair>?,
    val initialStockPickingItemsDestination: List<ErpIdPair>?,
    val initialStockPickingItemsProduct: List<ErpIdPair>?,
    val productPackaging: ProductPackaging?,
    val isDecimalEnabled: Boolean,
    val packOperationUom: UnitOfMeasure?,
    val currentUom: UnitOfMeasure?,
    val productUom: UnitOfMeasure?,
    val packagingUoM: UnitOfMeasure?,
    val initialSourceLocation: ErpRecord?,
    val initialDemandUom: Float,
    val packOperation: PackOperation?,
    val packOperations: List<PackOperation>,
    val completePackOperations: List<PackOperation>,
    val defaultDestinationPackage: StockQuantPackage?,
    val qty: Float,
    val productVariant: ProductVariant? = null,
    val customer: Customer? = null,
    val enableCustomerField: Boolean = true,
) {

    companion object {
        /**
         * isGroupLine only decides which PackOperation goes into the packOperation field; every
         * other value is copied straight from the two inputs.
         */
        fun from(stockMoveData: StockMoveData, packOperationData: PackOperationData, isGroupLine: Boolean): TransferData {
            var packOp: PackOperation
            if (isGroupLine) {
                // A group line carries the summed quantity of all its pack operations
                packOp = PackOperation(packOperationData.packOperation as ErpRecord)
                // The sum is kept in Double and narrowed to Float once at the end, so rounding is
                // not repeated on every addition.
                var quantity = 0.0
                packOperationData.packOperations.forEach {
                    quantity += it.productUomQTY.toDouble()
                }

                // The same total is written to two fields; for example, operations of 2.5 and 1.5
                // give 4.0 in both the reserved-quantity field and quantity_product_uom.
                packOp.put(PackOperation.getReservedQtyField(), quantity.toFloat())
                packOp.put("quantity_product_uom", quantity.toFloat())
                // The group record also keeps the individual operations it was summed from, and
                // the group flag marks it as combined.
                packOp.setPackOperationOdoo11(packOperationData.packOperations)
                packOp.setGroup(true)
            } else {
                packOp = packOperationData.packOperation
            }
            // enableCustomerField is not passed here, so results from this factory always keep its
            // default of true.
            return TransferData(
                stockMove = stockMoveData.stockMove,
                initialStockPickingItemsSource = stockMoveData.initialStockPickingItemsSource,
                initialStockPickingItemsDestination = stockMoveData.initialStockPickingItemsDestination,
                initialStockPickingItemsProduct = stockMoveData.initialStockPickingItemsProduct,
                productPackaging = stockMoveData.productPackaging,
                isDecimalEnabled = stockMoveData.isDecimalEnabled,
                packOperationUom = stockMoveData.packOperationUom,
                currentUom = stockMoveData.currentUom,
                productUom = stockMoveData.productUom,
                packagingUoM = stockMoveData.packagingUom,
                initialSourceLocation = stockMoveData.initialSourceLocation,
                initialDemandUom = stockMoveData.initialDemandUom,
                packOperation = packOp,
                packOperations = packOperationData.packOperations,
                completePackOperations = packOperationData.completePackOperations,
                defaultDestinationPackage = packOperationData.defaultDestinationPackage,
                qty = packOperationData.qty,
                productVariant = stockMoveData.postLoadUomOption.productVariant,
                customer = packOperationData.customer
            )
        }
    }
}
