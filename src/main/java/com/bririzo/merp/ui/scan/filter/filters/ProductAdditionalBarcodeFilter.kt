/*
 * Matches product variants through linked ProductBarcodeMulti records whose name equals a scanned
 * barcode. Variants with null fieldBarcodeIds contribute no ids and never match.
 */
package com.bririzo.merp.ui.scan.filter.filters

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductVariant

class ProductAdditionalBarcodeFilter(
    dataService: DataService,
) : ErpRecordFilter<ProductVariant> by CrossModelCodeFilter<ProductVariant>(
    dataService = dataService,
    relatedModel = ProductBarcodeMulti.getModel(),
    targetField = "name",
    resolveRelationIds = { product -> product.fieldBarcodeIds ?: emptyList() },
)
