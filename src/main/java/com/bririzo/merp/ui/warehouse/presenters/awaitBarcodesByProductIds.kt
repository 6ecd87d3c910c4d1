/*
 * Same conversion as awaitBarcodesByIds: suspends on the deferred records, then Try.map turns each
 * ErpRecord into a ProductBarcodeMulti, keeping list order.
 */
package com.bririzo.merp.ui.warehouse.presenters

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductBarcodeMulti

import kotlinx.coroutines.Deferred

suspend fun awaitBarcodesByProductIds(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductBarcodeMulti>> =
	recordsAsync.await().map { records -> records.map { ProductBarcodeMulti(it) } }
