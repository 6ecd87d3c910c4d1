/*
 * Handles a product variant resolved from a packaging barcode. It marks the variant as incremented
 * by package and picks its starting quantity. It then applies the variant through the view model
 * and finally runs the optional sound callback.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import kotlinx.coroutines.flow.FlowCollector

internal class ApplyProductPackageCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val packaging: ProductPackaging,
    private val playSound: Runnable?
) : FlowCollector<ProductVariant> {
    override suspend fun emit(productVariant: ProductVariant) {
        productVariant.put("INCREMENTED_BY_PACKAGE", true)
        // An untracked product under lot-scan increment starts at 0; otherwise it starts at the
        // packaging "qty" after `scale`, e.g. a package qty of 12 passes `scale(12f)`.
        val initialValue = if (!productVariant.isProductTracking && viewModel.isIncrementByScanningLot()) {
            0f
        } else {
            viewModel.scale(packaging.getFloatValue("qty"))
        }

        viewModel.applyProduct(productVariant, initialValue)
        playSound?.run()

    }

}
