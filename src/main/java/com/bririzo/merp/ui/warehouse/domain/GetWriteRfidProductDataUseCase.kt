/*
 * Loads what the RFID write screen needs for one product and emits it as a loading state followed
 * by a single result state. The product record is requested together with, when a multi-barcode
 * field set is registered, a separate query for that product's additional barcode records. After
 * the product arrives, lot names are fetched for tracked products, and the barcode list is
 * assembled from the product's barcode_ids followed by its primary barcode. Repository results
 * travel as Try values and are folded into a UiState at the end.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.fold
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.mapSuspend
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import com.bririzo.merp.ui.warehouse.model.WriteRfidProductData
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * UseCase to get product information for RFID write screen
 */
class GetWriteRfidProductDataUseCase(
    private val infoRepository: InfoRepository,
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    /**
     * The flow is cold, so each collection repeats every request; collectors see Loading first and
     * then exactly one Success or Error.
     */
    operator fun invoke(productId: ErpId): Flow<UiState<WriteRfidProductData>> = flow {
        emit(UiState.Loading)

        // Check if module is installed (for barcode handling)
        val hasModuleInstalled = !FieldsProvider.getInstance()
            .getFieldsSet(ProductBarcodeMulti.getModel())
            .isNullOrEmpty()

        // barcode_ids is requested only when the fields provider returns a non-empty field set for
        // the multi-barcode model, which is the same check that decides whether additional
        // barcodes are fetched.
        val productFields = buildList {
            add("id")
            add("display_name")
            add("tracking")
            add("barcode")
            // Request barcode_ids field if module is installed
            if (hasModuleInstalled) {
                add("barcode_ids")
            }
        }.toSet()

        // coroutineScope waits for both child requests, and an exception thrown in either cancels
        // the other and propagates out of the flow.
        val state = coroutineScope {
            val productDeferred = async { 
                infoRepository.getProduct(id = productId, fields = productFields) 
            }

            // Start fetching additional barcodes in parallel (if module installed)
            val additionalBarcodesDeferred = if (hasModuleInstalled) {
                // This runs concurrently with the product request, but its result is awaited only
                // when the product actually has barcode_ids.
                async { getAdditionalBarcodes(productId) }
            } else null

            // Fetch product
            productDeferred.await().mapSuspend { variant ->
                val existingLotNames =
                    if (variant.isProductTracking)
                        // A failed lot lookup degrades to an empty set instead of failing the
                        // whole state.
                        getLotNames(productId).getOrDefault(emptySet())
                    else
                        emptySet()

                // Primary barcode, only if it exists and is not empty
                val primaryBarcode = variant.barcode?.takeIf { it.isNotEmpty() }
                val barcodeIds = variant.fieldBarcodeIds

                // Build final barcodes list; falls back to the primary barcode alone
                // when there are no barcode_ids or no additional barcodes were loaded
                val finalBarcodes = additionalBarcodesDeferred
                    ?.takeIf { !barcodeIds.isNullOrEmpty() }
                    ?.await()
                    ?.getOrNull()
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { barcodesMap ->
                        buildList(barcodeIds!!.size + 1) {
                            // Add barcodes from barcode_ids in their order
                            for (barcodeId in barcodeIds) {
                                // Ids with no matching record are skipped. For example, barcodeIds
                                // [5, 7], map {7: "B"} and primary "P" give ["B", "P"].
                                val barcodeValue = barcodesMap[barcodeId]
                                if (barcodeValue != null) {
                                    add(barcodeValue)
                                }
                            }

                            // Add primary barcode LAST (BARCODE)
                            primaryBarcode?.let { add(it) }
                        }
                    }
                    ?: listOfNotNull(primaryBarcode)

                // Create WriteRfidProductData
                WriteRfidProductData(
                    productId = productId,
                    productName = variant.displayName ?: "",
                    tracking = variant.isProductTracking,
                    barcodes = finalBarcodes,
                    lotNames = existingLotNames
                )
            }
        }

        // Any Try error collapses into the single UiState.Error value, so the cause is not passed
        // on to the screen.
        emit(
            state.fold(
                onSuccess = { data -> UiState.Success(data) },
                onError = { UiState.Error }
            )
        )
    }

    /**
     * Maps each additional barcode record matching product_id from its id to its name; if two
     * records share an id, associateByTo keeps the later one.
     */
    private suspend fun getAdditionalBarcodes(productId: ErpId): Try<Map<ErpId, String>> {
        val domain = OEDomain.eq("product_id", productId)
        val fields = setOf("id", "name")

        return warehouseTransferRepository.getAdditionalBarcodes(arrayOf(domain), fields).mapSuspend { responses ->
            responses.associateByTo(
                HashMap(responses.size),
                { response -> response.id },
                { response -> response.name }
            )
        }
    }

    /**
     * Collecting into a set means lots sharing a name appear once.
     */
    private suspend fun getLotNames(productId: ErpId): Try<Set<String>> {
        val domain = OEDomain.eq("product_id", productId)
        val fields = setOf("name")

        return infoRepository.getLotsByDomain(arrayOf(domain), fields).mapSuspend { lots ->
            lots.mapTo(HashSet(lots.size)) { stockProductionLot ->
                stockProductionLot.name
            }
        }
    }
}
