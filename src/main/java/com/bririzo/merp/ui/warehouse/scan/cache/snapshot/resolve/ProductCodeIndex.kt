package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/**
 * Folds a product's every scan-code identity — its direct fields plus the barcode/vendor preference
 * records referenced by ID — into one index. Built from the snapshot's own barcode/vendor records.
 */
fun productCodeIndex(snapshot: PickingScanSnapshot): CodeIndex<ProductVariant> {
    // On a repeated id, associate keeps the last code seen.
    val barcodeById = snapshot.barcodes.associate { it.id to it.code }
    val vendorById = snapshot.vendors.associate { it.id to it.code }
    // Referenced ids absent from the snapshot are skipped; e.g. fieldBarcodeIds [1, 2] with only
    // id 1 loaded yields one code.
    return CodeIndex.of(snapshot.products) { product ->
        directCodes(product) +
            product.fieldBarcodeIds.orEmpty().mapNotNull(barcodeById::get) +
            product.sellers.orEmpty().mapNotNull(vendorById::get)
    }
}

private fun directCodes(product: ProductVariant): List<String> = listOfNotNull(
    product.name,
    product.internalReference,
    product.barcode,
    product.manufacturerPref,
)
