/*
 * Bundles the starting stock picking id pairs, product variants and optional source package ids
 * into one value.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.ProductVariant

/**
 * initialSourcePackages defaults to null, which callers can tell apart from an empty set.
 */
data class InitialItemsData(
    val initialStockPickingItems: List<ErpIdPair>,
    val initialProducts: List<ProductVariant>,
    val initialSourcePackages: Set<ErpId>? = null
)
