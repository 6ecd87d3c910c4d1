/*
 * Loads one picking scan snapshot for a scope id and returns the outcome as a Try; being a fun
 * interface, it can be implemented by a lambda.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

fun interface PickingScanSnapshotLoader {
    suspend fun load(scopeId: ErpId): Try<PickingScanSnapshot>
}
