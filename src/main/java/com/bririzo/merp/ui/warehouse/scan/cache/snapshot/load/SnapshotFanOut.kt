/*
 * Builds a picking-scan snapshot from up to six remote reads that run at the same time in one
 * coroutine scope. Five reads start at once from the RootKeys id lists. The vendor-code read waits
 * for the products, because it reads the seller ids those products carry. Each reader's Try is
 * unwrapped with getOrThrow, so the first failure cancels the sibling reads, and assemble turns
 * the exception back into Try.Error. Tables for optional modules are skipped with an empty result
 * when capabilities report them missing.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrThrow
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.ProductSupplierInfo
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.SnapshotCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetches the six root-discovered tables, all in parallel, and hands the decoded
 * batches to [PickingScanSnapshotAssembler].
 */
class SnapshotFanOut(
    private val remote: SnapshotRemoteDataSource,
    private val capabilities: SnapshotCapabilities = DefaultSnapshotCapabilities,
    private val assembler: PickingScanSnapshotAssembler = PickingScanSnapshotAssembler()
) {

    /**
     * The id lists may hold duplicates, which are removed before each request; productIds drives
     * both the product read and the additional-barcode search.
     */
    data class RootKeys(
        val productIds: List<ErpId>,
        val lotIds: List<ErpId>,
        val locationIds: List<ErpId>,
        val packageIds: List<ErpId>
    )

    /**
     * Assembles a full operation snapshot for [scopeId]. A failed read cancels the
     * remaining fan-out reads and returns [Try.Error].
     */
    @Suppress("TooGenericExceptionCaught")
    suspend fun assemble(scopeId: ErpId, keys: RootKeys): Try<PickingScanSnapshot> {
        return try {
            // Inside coroutineScope, an exception in any async child cancels the others and is
            // rethrown here, after the children have finished.
            val snapshot = coroutineScope {
                val products = async { readProducts(keys.productIds).getOrThrow() }
                val lots = async { readLots(keys.lotIds).getOrThrow() }
                val locations = async { readLocations(keys.locationIds).getOrThrow() }
                val packages = async { readPackages(keys.packageIds).getOrThrow() }
                val productBarcodes = async { readBarcodes(keys.productIds).getOrThrow() }
                // This child suspends until the product read finishes, so the vendor read always
                // runs after the products, not beside them. Awaiting products again below returns
                // the same list.
                val vendorBarcodes = async {
                    readVendors(products.await()).getOrThrow()
                }
                assembler.assemble(
                    scopeId = scopeId,
                    records = SnapshotRecords(
                        products = products.await(),
                        lots = lots.await(),
                        locations = locations.await(),
                        packages = packages.await(),
                        barcodes = productBarcodes.await(),
                        vendors = vendorBarcodes.await()
                    )
                )
            }
            Try.Success(snapshot)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Try.Error(error)
        }
    }

    private suspend fun read(
        model: String,
        ids: List<ErpId>,
        fields: Set<String>
    ): Try<List<ErpRecord>> {
        // An empty id list returns an empty success without a remote call, for example a scope
        // that has no packages.
        if (ids.isEmpty()) return Try.Success(emptyList())
        // Ids are deduplicated per request, so [7, 7, 9] is sent as [7, 9].
        return remote.readByIds(model, ids.distinct(), fields)
    }

    /**
     * Each returned record becomes one model object, in the order the data source returns them.
     */
    private suspend fun readProducts(ids: List<ErpId>): Try<List<ProductVariant>> =
        read("product.product", ids, capabilities.productFields()).map { records ->
            records.map { ProductVariant(it) }
        }

    private suspend fun readLots(ids: List<ErpId>): Try<List<StockProductionLot>> =
        read(StockProductionLot.getModel(), ids, capabilities.lotFields()).map { records ->
            records.map { StockProductionLot(it) }
        }

    private suspend fun readLocations(ids: List<ErpId>): Try<List<StockLocation>> =
        read("stock.location", ids, capabilities.locationFields()).map { records ->
            records.map { StockLocation(it) }
        }

    private suspend fun readPackages(ids: List<ErpId>): Try<List<StockQuantPackage>> =
        read(StockQuantPackage.getModel(), ids, capabilities.packageFields()).map { records ->
            records.map { StockQuantPackage(it) }
        }

    /**
     * Additional product barcodes, searched by a product-ID domain.
     */
    private suspend fun readBarcodes(productIds: List<ErpId>): Try<List<SnapshotCode>> {
        // The search is skipped when there are no products or the additional-barcode module is not
        // installed. With no products, an empty in-domain is never sent.
        if (productIds.isEmpty() || !capabilities.additionalBarcodesInstalled) {
            return Try.Success(emptyList())
        }
        return remote.readByDomain(
            model = ProductBarcodeMulti.getModel(),
            domain = listOf(OEDomain.`in`("product_id", productIds.distinct())),
            fields = capabilities.additionalBarcodeFields()
        ).map { records ->
            records.map { ProductBarcodeMulti(it) }
        }.map { barcodes ->
            barcodes.mapNotNull { record ->
                record.name?.let { SnapshotCode(record.id, it) }
            }
        }
    }

    /**
     * `product.supplierinfo` (vendor product codes) for exactly the seller IDs already
     * loaded onto the snapshot's own products.
     */
    private suspend fun readVendors(products: List<ProductVariant>): Try<List<SnapshotCode>> {
        if (!capabilities.productSupplierInfoInstalled) {
            return Try.Success(emptyList())
        }
        // Seller ids are gathered from every loaded product and merged, so two products that share
        // seller 5 request it once. Products with null sellers add nothing.
        val sellerIds = products.flatMap { it.sellers.orEmpty() }.distinct()
        if (sellerIds.isEmpty()) return Try.Success(emptyList())
        return read(
            "product.supplierinfo",
            sellerIds,
            capabilities.productSupplierInfoFields()
        ).map { records ->
            records.map { ProductSupplierInfo(it) }
        }.map { infos ->
            infos.mapNotNull { record ->
                record.productCode?.let { SnapshotCode(record.id, it) }
            }
        }
    }
}
