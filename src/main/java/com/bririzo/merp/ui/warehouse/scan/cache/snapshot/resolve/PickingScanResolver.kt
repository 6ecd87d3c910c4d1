package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.resolve

import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/**
 * Resolves a scanned barcode against a [PickingScanSnapshot] instead of the network. Indexes are
 * built once at construction; resolution returns ALL matching records.
 */
class PickingScanResolver(snapshot: PickingScanSnapshot) {
    /**
     * Indexes are built once here, so a newer snapshot needs a new resolver.
     */
    private val products = productCodeIndex(snapshot)
    private val lots = CodeIndex.of(snapshot.lots) { lot -> listOfNotNull(lot.name) }
    private val locations = CodeIndex.of(snapshot.locations) { location ->
        // A location can be scanned by its barcode or by its name.
        listOfNotNull(location.locationBarcode, location.name)
    }
    private val packages = CodeIndex.of(snapshot.packages) { pkg -> listOfNotNull(pkg.name) }

    /**
     * Matching is exact: the code is not trimmed or case-folded.
     */
    fun resolveProducts(code: String): List<ProductVariant> = products.lookup(code)

    fun resolveLots(code: String): List<StockProductionLot> = lots.lookup(code)

    /**
     * A code equal to one location's barcode and another's name returns both locations.
     */
    fun resolveLocations(code: String): List<StockLocation> = locations.lookup(code)

    fun resolvePackages(code: String): List<StockQuantPackage> = packages.lookup(code)
}
