/*
 * Awaits the deferred query for additional barcodes and turns each returned record into a
 * ProductBarcodeMulti, in the same order.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti
import kotlinx.coroutines.Deferred

suspend fun getProductAdditionalBarcodes(additionalBarcodes: Deferred<Try<List<ErpRecord>>>): Try<List<ProductBarcodeMulti>> = additionalBarcodes
    .await()
    .flatMap { Try { it.map { record -> ProductBarcodeMulti(record) } } }
