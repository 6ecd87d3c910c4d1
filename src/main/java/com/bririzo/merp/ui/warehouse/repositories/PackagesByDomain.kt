/*
 * Waits for an asynchronous record fetch and turns each fetched ErpRecord into a
 * StockQuantPackage, keeping the Try wrapper around the result.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.Deferred

suspend fun packagesByDomain(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<List<StockQuantPackage>> {
    // An Error is returned as the same object, so no mapping runs; an empty success list yields an
    // empty package list.
    return when (val records = recordsAsync.await()) {
        is Try.Success -> Try { records.value.map { StockQuantPackage(it) } }
        is Try.Error -> records
    }
}
