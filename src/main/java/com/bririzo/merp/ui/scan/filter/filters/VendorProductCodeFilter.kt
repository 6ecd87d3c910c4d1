/*
 * Matches product variants through their sellers records in product.supplierinfo whose
 * product_code equals a scanned barcode. A null sellers list gives no match.
 */
package com.bririzo.merp.ui.scan.filter.filters

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.model.ProductVariant

class VendorProductCodeFilter(
    dataService: DataService,
) : ErpRecordFilter<ProductVariant> by CrossModelCodeFilter<ProductVariant>(
    dataService = dataService,
    relatedModel = "product.supplierinfo",
    targetField = "product_code",
    resolveRelationIds = { product -> product.sellers ?: emptyList() },
)
