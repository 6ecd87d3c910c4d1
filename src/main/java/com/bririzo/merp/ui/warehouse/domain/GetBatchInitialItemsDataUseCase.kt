/*
 * Builds the initial item data for a warehouse batch and emits it as UI states: Loading first,
 * then one Success. It reads the batch's pickings from the batch cache and gathers each picking's
 * cached products and pack operations. Only products missing from the cache are fetched from the
 * repository, in parallel. Additional barcodes are attached when that model has fields, by
 * mutating the product objects in place before they are emitted.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.remote.cache.BatchCacheService
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.viewmodels.InitialItemsData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

internal class GetBatchInitialItemsDataUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository,
    private val cacheService: CacheService,
    private val batchCachedService: BatchCacheService
) {

    /**
     * If the batch is not cached, every derived collection is empty, so Success carries empty
     * lists and null package ids.
     */
    operator fun invoke(batchId: ErpId): Flow<UiState<InitialItemsData>> = channelFlow {
        send(UiState.Loading)

        val batchTransfers: Set<ErpId>? =
            batchCachedService.getFromCache(batchId)?.pickings?.keys

        // One IO coroutine per picking; associateBy keeps the last product for an id, so
        // duplicates across pickings collapse into one entry.
        val mapCachedProducts = batchTransfers?.map {
            async(Dispatchers.IO) { cacheService.getCachedProducts(it) ?: emptyList() }
        }
            ?.awaitAll()
            ?.flatten()
            ?.associateBy { it.id }
            .orEmpty()

        // Unlike the product lookup above, these cache reads run one after another.
        val batchOperations = batchTransfers?.associateWith {
            cacheService.getTransferCacheData(it)?.packOperations ?: emptyList()
        }

        // Per picking, the product ids that are not in the cache yet
        val productIdsToLoad = batchOperations
            ?.mapValues { (_, value) ->
                hashSetOf<ErpId>().apply {
                    // Operations without a product are skipped; with products 1, 2, 2, 3 and 1
                    // cached, the set becomes {2, 3}.
                    for (packOperation in value) {
                        val productKey = packOperation.product?.key ?: continue
                        if (productKey !in mapCachedProducts.keys) {
                            add(productKey)
                        }
                    }
                }
            }
            ?.filter { it.value.isNotEmpty() }
            .orEmpty()

        // takeIf turns an empty set into null when no operation has a source package.
        val packageSourceIds = batchOperations?.values
            ?.flatMap { operations -> operations.mapNotNull { op -> op.sourcePackage?.key } }
            ?.toHashSet()
            ?.takeIf { it.isNotEmpty() }

        val batchProducts =
            if (productIdsToLoad.isEmpty()) {
                mapCachedProducts.values.toList()
            } else {
                // One request per picking that has missing ids; a failed request yields an empty
                // list, so those products are simply left out.
                val loadedProducts = productIdsToLoad.map { (warehouseId, products) ->
                    async(Dispatchers.IO) {
                        warehouseTransferRepository
                            .getProducts(warehouseId, products.toList())
                            .getOrDefault(emptyList())
                    }
                }.awaitAll()
                    .flatten()
                    .associateBy { it.id }

                (loadedProducts + mapCachedProducts)
                    .values
                    .toList()
            }

        if (batchProducts.isNotEmpty()) {
            val fieldBarcodesFields =
                FieldsProvider.getInstance().getFields(ProductBarcodeMulti.getModel())

            if (!fieldBarcodesFields.isNullOrEmpty()) {
                val ids = batchProducts
                    .flatMap { it.fieldBarcodeIds ?: emptyList() }
                    .distinct()
                if (ids.isNotEmpty()) {
                    // A failed barcode request is ignored and the products keep their previous
                    // additionalBarcodes.
                    warehouseTransferRepository
                        .getAdditionalBarcodes(ids)
                        .map { list -> list.associateBy { it.id } }
                        .onSuccess { map ->
                            batchProducts.forEach { product ->
                                product.fieldBarcodeIds
                                    ?.takeIf { it.isNotEmpty() }
                                    ?.run {
                                        // Barcode ids absent from the response are dropped rather
                                        // than kept as nulls.
                                        product.additionalBarcodes = mapNotNull(map::get)
                                    }
                            }
                        }
                }
            }
        }

        val batchPickings = batchProducts.map(::ErpIdPair)

        send(UiState.Success(InitialItemsData(batchPickings, batchProducts, packageSourceIds)))
    }.withTraceUiState("GetBatchInitialItemsDataUseCase.invoke")
}
