/*
 * Turns a pending request for raw ERP records into ProductPackaging models once awaited,
 * converting each record through the Try's map.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import kotlinx.coroutines.Deferred

class LoadPackaging(private val recordsAsync: Deferred<Try<List<ErpRecord>>>) {
    suspend operator fun invoke() = recordsAsync.await().map {
        it.map(::ProductPackaging)
    }
}
