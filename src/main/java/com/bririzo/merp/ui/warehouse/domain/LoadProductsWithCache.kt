package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductVariant

// Loads the given products and appends the already cached ones to the result.
internal suspend fun GetPickingWaveOperationItemsUseCase.loadProductsWithCache(
    productIds: Set<ErpId>,
    cachedProducts: Map<ErpId, ProductVariant>
) = infoRepository.getProducts(productIds.toList()).map { it + cachedProducts.values }
