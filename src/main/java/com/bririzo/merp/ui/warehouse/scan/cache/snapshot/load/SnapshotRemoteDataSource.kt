package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/** Narrow remote surface. */
interface SnapshotRemoteDataSource {
    /** Reads [fields] of the [model] records matching [domain]. */
    suspend fun readByDomain(model: String, domain: List<Any>, fields: Set<String>): Try<List<ErpRecord>>
    /** Reads [fields] of the [model] records with the given [ids]. */
    suspend fun readByIds(model: String, ids: List<ErpId>, fields: Set<String>): Try<List<ErpRecord>>

    /** `web_read` of one picking with the given relational [specification]. */
    suspend fun webReadPicking(pickingId: ErpId, specification: Map<String, Any?>): Try<ErpRecord>
}
