/*
 * Awaits a deferred record fetch and builds a Warehouse from the first record, returning an error
 * from the fetch unchanged.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Warehouse
import kotlinx.coroutines.Deferred

internal suspend fun warehouseFromRecords(recordsAsync: Deferred<Try<List<ErpRecord>>>): Try<Warehouse> =
    when (val result = recordsAsync.await()) {
        is Try.Success -> Try {
            // first() throws when the record list is empty.
            Warehouse(result.value.first())
        }
        is Try.Error -> result
    }
