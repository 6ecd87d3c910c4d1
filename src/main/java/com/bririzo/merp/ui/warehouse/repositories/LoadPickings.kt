/*
 * Awaits a pending ERP record request and converts each record into a StockPicking.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockPicking
import kotlinx.coroutines.Deferred

class LoadPickings(private val recordsAsync: Deferred<Try<List<ErpRecord>>>) {
    /**
     * Only a Success has its records converted. An Error is returned as the same object.
     */
    suspend operator fun invoke(): Try<List<StockPicking>> = when(val tPickingRecords = recordsAsync.await()) {
        is Try.Success -> tPickingRecords.map { it.map(::StockPicking) }
        is Try.Error -> tPickingRecords
    }
}
