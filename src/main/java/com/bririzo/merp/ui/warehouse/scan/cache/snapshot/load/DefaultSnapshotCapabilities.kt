/*
 * Decides which ERP fields the snapshot loaders request, based on which optional server modules
 * are installed. Each flag is a getter, so it is re-checked on every access rather than fixed when
 * the object is first used.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.ui.util.isAdditionalBarcodesInstalled
import com.bririzo.merp.ui.util.isManufacturerPrefInstalled
import com.bririzo.merp.ui.util.isProductSupplierInfoInstalled
import com.bririzo.merp.ui.warehouse.model.ProductSupplierInfo
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage

internal object DefaultSnapshotCapabilities : SnapshotCapabilities {
    override val additionalBarcodesInstalled: Boolean get() = isAdditionalBarcodesInstalled()
    override val productSupplierInfoInstalled: Boolean get() = isProductSupplierInfoInstalled()
    override val manufacturerPrefInstalled: Boolean get() = isManufacturerPrefInstalled()

    /**
     * Copies the base product field list into a mutable set, then adds or strips each optional
     * field by its flag, so a field of an uninstalled module is never requested. For example, with
     * only supplier info installed, seller_ids is present while barcode_ids and manufacturer_pref
     * are removed even if the base list had them.
     */
    override fun productFields(): Set<String> = ProductVariant.getFieldsWO().toMutableSet().apply {
        if (additionalBarcodesInstalled) add("barcode_ids") else remove("barcode_ids")
        if (productSupplierInfoInstalled) add("seller_ids") else remove("seller_ids")
        if (manufacturerPrefInstalled) add("manufacturer_pref") else remove("manufacturer_pref")
    }
    override fun lotFields(): Set<String> = StockProductionLot.getFields().toSet()
    override fun locationFields(): Set<String> = StockLocation.getFields().toSet()
    override fun packageFields(): Set<String> = StockQuantPackage.getFields().toSet()
    override fun additionalBarcodeFields(): Set<String> = setOf("id", "name")
    override fun productSupplierInfoFields(): Set<String> = ProductSupplierInfo.getFields().toSet()
}
