/*
 * Resolves scanned RFID tags into warehouse items by looking them up as product barcodes and as
 * lot names. The list `invoke` first gathers every candidate barcode and lot name from all tags.
 * It then loads products and lots in parallel and fetches any products that only lots refer to.
 * Each tag is matched in order as a product, a product with lot, a lot, or unknown. The product
 * loaders fall back to additional-barcode records when the product model exposes `barcode_ids`.
 * The single-tag `invoke` reuses the list path.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.mapBind
import com.bririzo.merp.remote.runCatching
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.scan.util.BarcodeUtil
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.flatMap
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Get rfid item tag data
 */
class GetRfidTagItemUseCase(
    private val infoRepository: InfoRepository,
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    /**
     * Runs the list overload on a one-element list, then unwraps it.
     */
    operator fun invoke(
        tag: RfidTagData,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean
    ): Flow<UiState<RfidTagItem>> {
        return invoke(listOf(tag), eanNomenclatureSupport, proprietaryNomenclatureSupport)
            .map { state -> state.flatMap {
                // The list path yields one item per tag, so a size other than one becomes
                // `UiState.Error`.
                if (it.size == 1) UiState.Success(it[0]) else UiState.Error }
            }
    }

    /**
     * Uses the same candidate keys the list `invoke` queried, in a fixed order: the full GTIN
     * first, then its UPC/EAN13 forms, then the trimmed form. A tag without SGTIN is looked up by
     * its raw tag string only.
     */
    private fun findProductByTagData(
        products: Map<String, ProductVariant>,
        rfidTagData: RfidTagData,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean
    ): ProductVariant? {
        val gtin = rfidTagData.sgtin?.gtin
        if (gtin == null) {
            return products[rfidTagData.tag]
        }

        products[gtin]?.let { return it }
        // The UPC/EAN13 fallback needs EAN support, a leading '0' and a valid EAN14. The first
        // derived code that hits a product wins.
        if (eanNomenclatureSupport && gtin.startsWith('0') && BarcodeUtil.isEAN14(gtin)) {
            // 0{upc}{ean13} -> find by upc or ean13
            BarcodeUtil.ean14ToUpcEan(gtin)?.firstNotNullOfOrNull { products[it] }?.let { return it }
        }
        // Leading zeros and the last digit are removed, so "00012345" is looked up as "1234". A
        // GTIN of only zeros, or one that shrinks to nothing ("0005" gives "5", then ""), yields
        // null instead of looking up an empty key.
        return if (proprietaryNomenclatureSupport) {
            // remove leading zeros and checkdigit from gtin
            gtin.trimStart('0').takeIf { it.isNotEmpty() }?.dropLast(1)?.ifEmpty { null }?.let {
                products[it]
            }
        } else {
            null
        }
    }

    /**
     * Handle rfid tag data for base flow
     * if tag is valid rfid tag with SGTIN or other tag barcode
     * 1) For SGTIN try to find by 14 digits product barcode,
     * if not found try to find by 13 digits barcode (EAN13/UPC-A),
     * otherwise try to strip leading zeros and check digit
     * 2) if no SGTIN present try using tag,
     * 3) if still not found try to find lot by tag
     */
    operator fun invoke(
        tags: Collection<RfidTagData>,
        eanNomenclatureSupport: Boolean,
        proprietaryNomenclatureSupport: Boolean
    ): Flow<UiState<List<RfidTagItem>>> {
        // Empty input emits a single Success with no Loading state and makes no request.
        if (tags.isEmpty()) return flowOf(UiState.Success(emptyList()))
        // Sets drop duplicate candidates before they become `in` filters.
        val productBarcodes = HashSet<String>()
        val sgtinSerials = HashSet<String>()
        val lotBarcodes = HashSet<String>()

        for (rfid in tags) {
            val sgtinBarcode = rfid.sgtin?.gtin
            if (sgtinBarcode != null) {
                // These additions mirror the lookups in `findProductByTagData`, so one product
                // query covers every fallback it may try.
                productBarcodes.add(sgtinBarcode) // search with trailing zero checkdigit
                if (eanNomenclatureSupport) {
                    BarcodeUtil.ean14ToUpcEan(sgtinBarcode)?.let { productBarcodes.addAll(it) }
                }
                if (proprietaryNomenclatureSupport) {
                    sgtinBarcode.trimStart('0').takeIf { it.isNotEmpty() }?.dropLast(1)?.ifEmpty { null }?.let {
                        productBarcodes.add(it)
                    }
                }
            } else {
                productBarcodes.add(rfid.tag)
            }
            // Both SGTIN serials and raw tag strings are queried as lot names. Serials feed the
            // product-lot match, and tags feed the lot-only fallback.
            rfid.sgtin?.let { sgtinSerials.add(it.serial) }
            lotBarcodes.add(rfid.tag)
        }

        // Emits Loading, then exactly one Success or Error.
        return flow {
            emit(UiState.Loading)
            val result = coroutineScope {
                // `coroutineScope` returns only after both parallel loads finish.
                val productsAsync = async { loadProducts(productBarcodes) }

                val lotsAsync = async { loadLots(sgtinSerials + lotBarcodes) }

                productsAsync.await() to lotsAsync.await()
            }.let { (productsResult, lotsResult) ->
                productsResult.mapBind { products ->
                    val productsById = products.values.associateBy { it.id }
                    // Selects lots named after a raw tag whose product is not among the barcode
                    // matches, then loads those products by id. Lots without a product drop out in
                    // `mapNotNull`.
                    lotsResult.mapBind { lots ->
                        lots.filter { it.name in lotBarcodes && it.product?.key !in productsById }
                            .mapNotNull { it.product?.key }
                            .distinct()
                            .let {
                                // If no extra products are needed, no second request is made.
                                if (it.isEmpty()) Try.Success(emptyList()) else loadProducts(it.toList())
                            }.mapBind { productLots ->
                                runCatching { productLots.associateBy { it.id } }
                            }.mapBind { productLotsById ->
                                runCatching {
                                    // Several lots may share a name. The lot-only fallback takes
                                    // the first one.
                                    val lotsByName = lots.groupBy { it.name }
                                    // When two lots share a product and name, `associateBy` keeps
                                    // the last one.
                                    val lotsByProductIdAndName = lots.filter { it.product != null }
                                        .associateBy { LotKey(it.product!!.key, it.name) }
                                    // The output keeps the order and size of `tags`, so `invoke`
                                    // for one tag can rely on index 0.
                                    tags.map { tag ->
                                        findProductByTagData(
                                            products,
                                            tag,
                                            eanNomenclatureSupport,
                                            proprietaryNomenclatureSupport
                                        )?.let { productVariant ->
                                            if (tag.sgtin != null && productVariant.isProductTracking) {
                                                // A ProductLot is created only when the tag has an
                                                // SGTIN and the product is tracked. Its lot is the
                                                // one whose name equals the SGTIN serial for that
                                                // product id, or null if no such lot was loaded.
                                                RfidTagItem.ProductLot(
                                                    tag,
                                                    ErpIdPair(productVariant),
                                                    lotsByProductIdAndName[
                                                        LotKey(productVariant.id, tag.sgtin.serial)
                                                    ]?.let { ErpIdPair(it.id, it.name) },
                                                )
                                            } else {
                                                // Untracked products, and products found via a raw
                                                // tag, give a plain Product item.
                                                RfidTagItem.Product(
                                                    tag,
                                                    ErpIdPair(productVariant),
                                                )
                                            }
                                        } ?: lotsByName[tag.tag]?.firstOrNull()?.let { lot ->
                                            lot.product?.key?.let { productId ->
                                                (productLotsById[productId] ?: productsById[productId])?.let { product ->
                                                    RfidTagItem.Lot(
                                                        tag,
                                                        ErpIdPair(product),
                                                        product.barcode,
                                                        ErpIdPair(lot.id, lot.name)
                                                    )
                                                }
                                            }
                                        } ?: RfidTagItem.ProductUnknown(tag)
                                    }
                                }
                            }
                    }
                }
            }
            // Only Success or Error reaches the UI. The reason for an error is not passed on.
            emit(
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.Error
                }
            )
        }
    }

    /**
     * Lots are filtered by name. A product-id term is added only when `productIds` is given. Only
     * id, name and product_id are fetched.
     */
    private suspend fun loadLots(
        names: Collection<String>,
        productIds: Collection<ErpId>? = null
    ): Try<List<StockProductionLot>> {
        // Skips the request when there are no names.
        if (names.isEmpty()) return Try.Success(emptyList())

        // `buildList` collects the domain terms, which are then passed as an array.
        val filter = buildList {
            add(OEDomain.`in`("name", names.toTypedArray()))
            productIds?.let {
                add(OEDomain.`in`("product_id", productIds.toTypedArray()))
            }
        }
        return infoRepository.getLotsByDomain(filter.toTypedArray(), setOf("id", "name", "product_id"))
    }

    /**
     * Loads products by id for the lot fallback. `tracking` is not fetched, so these products only
     * supply their id, name and barcode to `RfidTagItem.Lot`.
     */
    private suspend fun loadProducts(ids: List<ErpId>): Try<List<ProductVariant>> {
        if (ids.isEmpty()) return Try.Success(emptyList())

        return infoRepository.getProducts(ids, setOf("id", "display_name", "barcode"))
    }


    /**
     * Returns products keyed by barcode. When the product model reports a `barcode_ids` field, the
     * additional-barcode search is used instead.
     */
    private suspend fun loadProducts(barcodes: Collection<String>): Try<Map<String, ProductVariant>> {
        // to support additional barcodes
        FieldsProvider.getInstance().getFieldsSet("product.product")?.let {
            if (it.contains("barcode_ids")) return loadProductsWithAdditionalBarcodes(barcodes)
        }

        // The result limit equals the number of barcodes. If two products share a barcode, the
        // later one replaces the earlier in the map.
        return infoRepository.getProductsByDomain(
            arrayOf(OEDomain.`in`("barcode", barcodes.toTypedArray())),
            setOf("id", "display_name", "tracking", "barcode"),
            barcodes.size
        ).mapBind { runCatching { it.associateByTo(HashMap(it.size)) { product -> product.barcode } } }
    }

    /**
     * Products search with additional barcodes (multi barcodes) support enabled
     * 1) Search product.product with barcode filter or barcode_ids.name filter
     * 2) If all passed barcodes found finish search
     * 3) Try load not found barcodes through product.barcode.multi model
     * 4) Assign barcodes from step 1 and 3 to products
     */
    private suspend fun loadProductsWithAdditionalBarcodes(
        barcodes: Collection<String>
    ): Try<Map<String, ProductVariant>> {
        // Empty input returns an empty map and makes no request.
        if (barcodes.isEmpty()) return Try.Success<Map<String, ProductVariant>>(emptyMap<String, ProductVariant>())
        val barcodesArray = barcodes.toTypedArray()

        return coroutineScope {
            // The product search matches either the main barcode or an additional barcode name. It
            // runs in parallel with the additional-barcode lookup below.
            val loadProductsAsync = async {
                infoRepository.getProductsByDomain(
                    arrayOf("|", OEDomain.`in`("barcode", barcodesArray), OEDomain.`in`("barcode_ids.name", barcodesArray)),
                    setOf("id", "display_name", "tracking", "barcode", "barcode_ids"),
                    barcodesArray.size)
            }
            // Loads additional-barcode records by name so their ids can be mapped back to
            // products' `barcode_ids`.
            val loadAdditionalBarcodesAsync = async {
                warehouseTransferRepository.getAdditionalBarcodes(
                    arrayOf(OEDomain.`in`("name", barcodesArray)),
                    setOf("id", "name"),
                    barcodesArray.size)
            }

            // A failed product search is returned unchanged. `coroutineScope` still waits for the
            // other request to finish before returning.
            when(val loadProductsResponse = loadProductsAsync.await()) {
                 is Try.Error -> loadProductsResponse
                 is Try.Success -> {
                    runCatching {
                        val productsByBarcode = HashMap<String, ProductVariant>(loadProductsResponse.value.size)
                        // search for products with simple barcode at first
                        for (product in loadProductsResponse.value) {
                            // Main barcodes are mapped first. Empty barcodes are skipped.
                            product.barcode?.ifEmpty { null }?.let { productsByBarcode[it] = product }
                        }
                        // When every requested barcode is already a main barcode, the second
                        // request is no longer needed and is cancelled.
                        if (productsByBarcode.keys.containsAll(barcodes)) {
                            loadAdditionalBarcodesAsync.cancel()
                        } else {
                            // `getOrNull` treats a failed additional-barcode load as no extra
                            // barcodes, leaving only the main-barcode matches.
                            loadAdditionalBarcodesAsync.await().getOrNull()
                                ?.let { additionalBarcodes -> additionalBarcodes.associateByTo(HashMap(additionalBarcodes.size)) { it.id } }
                                .let { additionalBarcodesById ->
                                    loadProductsResponse.value.forEach { product ->
                                        product.fieldBarcodeIds?.forEach { barcodeId ->
                                            if (!additionalBarcodesById.isNullOrEmpty()) {
                                                // An additional barcode name overwrites any
                                                // main-barcode entry with the same string.
                                                additionalBarcodesById[barcodeId]?.name?.let { it ->
                                                    productsByBarcode[it] = product
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                        // Exceptions in this block are turned into a `Try` by `runCatching`.
                        productsByBarcode
                    }
                }
            }
        }
    }

    /**
     * Key for finding a lot by product id and lot name, which for SGTIN tags is the serial.
     */
    private data class LotKey(val productId: ErpId, val name: String)

}
