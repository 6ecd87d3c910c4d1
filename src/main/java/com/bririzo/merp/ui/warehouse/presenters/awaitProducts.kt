/*
 * Awaits the deferred records and converts them through Try.map, wrapping every ErpRecord as a
 * ProductVariant; an empty list stays empty.
 */
package com.bririzo.merp.ui.warehouse.presenters

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant

import kotlinx.coroutines.Deferred

suspend fun awaitProducts(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<ProductVariant>> =
	recordsAsync.await().map { records -> records.map { ProductVariant(it) } }
