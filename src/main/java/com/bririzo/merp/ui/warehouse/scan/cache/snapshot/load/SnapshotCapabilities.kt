package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

/** Field/model availability of the connected Odoo instance. */
interface SnapshotCapabilities {

    /** `true` if the manufacturer preference module is installed on this instance. */
    val manufacturerPrefInstalled: Boolean

    /** `product.supplierinfo` fields installed on this instance. */
    fun productSupplierInfoFields(): Set<String>

    /** `true` if product supplier info is installed on this instance. */
    val productSupplierInfoInstalled: Boolean

    /** Fields of the additional-barcodes feature installed on this instance. */
    fun additionalBarcodeFields(): Set<String>

    /** `true` if the additional-barcodes feature is installed on this instance. */
    val additionalBarcodesInstalled: Boolean

    /** `product.product` fields installed on this instance. */
    fun productFields(): Set<String>

    /** Lot fields installed on this instance. */
    fun lotFields(): Set<String>

    /** `stock.location` fields installed on this instance. */
    fun locationFields(): Set<String>

    /** `stock.quant.package` fields installed on this instance. */
    fun packageFields(): Set<String>
}
