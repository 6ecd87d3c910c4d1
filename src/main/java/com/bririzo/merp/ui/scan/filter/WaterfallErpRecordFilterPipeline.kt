/*
 * Runs the filters in turn on the records still unmatched and gathers all their matches into one
 * list.
 */
package com.bririzo.merp.ui.scan.filter

import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.filter.filters.ErpRecordFilter

class WaterfallErpRecordFilterPipeline<T : ErpRecord>(
    private val filters: List<ErpRecordFilter<T>>,
) : ErpRecordFilterPipeline<T> {

    override suspend fun execute(candidates: List<T>, barcodes: Set<String>): List<T> {
        var remaining = candidates.toMutableList()
        // Results are grouped by filter, not by input order: from [a, b, c], a first filter
        // matching b and a second matching a gives [b, a].
        val results = mutableListOf<T>()

        // Each filter only sees the candidates that earlier filters did not match.
        for (filter in filters) {
            // Stops early once every candidate has matched.
            if (remaining.isEmpty()) break
            val matched = filter.filter(remaining, barcodes)
            results.addAll(matched)
            remaining.removeAll(matched.toSet())
        }

        return results
    }
}
