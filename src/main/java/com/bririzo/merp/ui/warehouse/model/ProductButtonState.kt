package com.bririzo.merp.ui.warehouse.model

import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Product Button State
 * Represent which product information provide to product button to scan
 * and what is the initial source location
 * @param sourceLocation Set the specific source location (not a product one)
 */
sealed class ProductButtonState(
    val sourceLocation: ErpRecord?
) {
    /**
     * Should be used when current product field has some not relevant information to process
     * @param product Current product that is used
     * @param isConfirmProduct Is need confirm state for product
     */
    class NeedReset(
        val product: ErpRecord?,
        val isConfirmProduct: Boolean,
        sourceLocation: ErpRecord?
    ): ProductButtonState(sourceLocation)

    /**
     * Card per line package
     */
    class ProductDataWasSet(
        val productData: ErpRecord,
        val isLotTracking: Boolean,
        sourceLocation: ErpRecord?
    ): ProductButtonState(sourceLocation)

    /**
     * Package per line package state
     * Product should be empty in this case
     */
    data object PackageLevel: ProductButtonState(null)
}
