/*
 * Runs every filter concurrently over the same candidates and merges their matches.
 */
package com.bririzo.merp.ui.scan.filter

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.filter.filters.ErpRecordFilter
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class UnionErpRecordFilterPipeline<T : ErpRecord>(
    private val filters: List<ErpRecordFilter<T>>,
) : ErpRecordFilterPipeline<T> {

    override suspend fun execute(candidates: List<T>, barcodes: Set<String>): List<T> = coroutineScope {
        // Results are concatenated in filter order, then deduplicated by id keeping the first
        // occurrence, so a record several filters match appears once.
        filters.map { filter -> async { filter.filter(candidates, barcodes) } }
            .awaitAll()
            .flatten()
            .distinctBy { it.id }
    }
}
