/*
 * Builds the data for a picking's initial items screen as a flow. It emits Loading, reads the
 * picking's cached transfer data and cached products, and may attach extra barcodes fetched from
 * the repository to those products. It then emits Success with the items, products and package
 * keys. Barcodes are fetched only when the barcode model has fields; a failed fetch still ends in
 * Success.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.ui.warehouse.viewmodels.InitialItemsData
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetInitialItemsDataUseCase(
    private val repository: WarehouseTransferRepository,
    private val cacheService: CacheService
) {

    operator fun invoke(pickingId: ErpId): Flow<UiState<InitialItemsData>> = flow {
        emit(UiState.Loading())

        // With no cache entry, initial items become an empty list and existing packages null.
        val cached = CacheService.getTransferCacheData(pickingId)
        val initialItems = cached?.initialStockPickingItems ?: emptyList()
        val existingPackages = if (cached != null) {
            val pkgIds = cached.packOperations
                ?.mapNotNull { it.sourcePackage?.key }
                ?.toHashSet()
            // An empty key set becomes null, so consumers see either null or a non-empty set of
            // source package keys.
            pkgIds?.ifEmpty { null }
        } else null

        // Get products from cache and, when the barcode model has fields available,
        // fetch the additional barcodes referenced by the products' barcode IDs.
        val cachedProducts = cacheService.getCachedProducts(pickingId) ?: listOf()
        if (canFetchAdditionalBarcodes()) {
            // Duplicates are removed so each barcode ID is requested once; for example, products
            // with IDs [1, 2] and [2, 3] give [1, 2, 3].
            val drainedBarcodeIds = cachedProducts.flatMap {
                it.fieldBarcodeIds ?: emptyList()
            }.distinct()

            if (drainedBarcodeIds.isNotEmpty()) {
                // load barcode details for these IDs
                val additionalBarcodesResult =
                    repository.getAdditionalBarcodes(drainedBarcodeIds)
                // On failure, products keep whatever additional barcodes they already had.
                if (additionalBarcodesResult is Try.Success) {
                    val additionalBarcodes = additionalBarcodesResult.value
                    val productsWithBarcodes = cachedProducts.filter {
                        it.fieldBarcodeIds?.isNotEmpty() == true
                    }
                    for (product in productsWithBarcodes) {
                        val barcodesForProduct = additionalBarcodes.filter { barcode ->
                            product.fieldBarcodeIds?.contains(barcode.id) ?: false
                        }
                        // This mutates the cached product objects in place, so the emitted product
                        // list carries these barcodes.
                        product.additionalBarcodes = barcodesForProduct
                    }
                }
            }
        }

        emit(UiState.Success(InitialItemsData(initialItems, cachedProducts, existingPackages)))
    }.withTraceUiState("GetInitialItemsDataUseCase.invoke")

    /**
     * Returns false when the field list is null or empty.
     */
    private fun canFetchAdditionalBarcodes(): Boolean {
        return FieldsProvider.getInstance()
            .getFields(ProductBarcodeMulti.getModel())?.isNotEmpty() ?: false
    }
}
