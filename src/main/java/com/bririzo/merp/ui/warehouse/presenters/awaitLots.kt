/*
 * Suspends until the deferred record list is ready, then Try.map builds one StockProductionLot per
 * ErpRecord, in the same order.
 */
package com.bririzo.merp.ui.warehouse.presenters

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

import kotlinx.coroutines.Deferred

suspend fun awaitLots(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockProductionLot>> =
	recordsAsync.await().map { records -> records.map { StockProductionLot(it) } }
