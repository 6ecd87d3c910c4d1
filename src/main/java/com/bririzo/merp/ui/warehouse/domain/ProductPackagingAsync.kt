/*
 * Adds a lookup of product packaging by id to GetStockMoveUseCase, read through its internal
 * repository.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ProductPackaging

/**
 * Suspends on the repository call, and getOrNull gives the packaging or null.
 */
internal suspend fun GetStockMoveUseCase.productPackagingAsync(
    productPackagingId: ErpId
): ProductPackaging? = repository.getProductPackaging(productPackagingId).getOrNull()
