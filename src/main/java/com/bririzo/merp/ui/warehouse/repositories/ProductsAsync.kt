package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant

/**
 * Defers the product lookup for ids until invoked; each call runs getProducts again.
 */
class ProductsAsync(private val impl: StockPickingDetailsRepositoryImpl, private val ids: List<ErpId>) {
    suspend operator fun invoke(): Try<List<ProductVariant>> = impl.getProducts(ids)
}
