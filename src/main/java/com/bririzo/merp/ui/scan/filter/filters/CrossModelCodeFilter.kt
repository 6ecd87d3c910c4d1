/*
 * Matches records by codes stored on a related model rather than on the record itself. It collects
 * each candidate's relation ids, loads the related records that have those ids and a targetField
 * equal to a scanned barcode, and keeps the candidates linked to any of them.
 */
package com.bririzo.merp.ui.scan.filter.filters

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.requests.LoadDataRequest

class CrossModelCodeFilter<T : ErpRecord>(
    private val dataService: DataService,
    private val relatedModel: String,
    private val targetField: String,
    private val resolveRelationIds: (T) -> List<ErpId>,
) : ErpRecordFilter<T> {

    override suspend fun filter(
        candidates: List<T>,
        barcodes: Set<String>,
    ): List<T> {
        // Duplicate ids are dropped before querying. With no ids, no request is made and nothing
        // matches.
        val relationIds = candidates.flatMap { resolveRelationIds(it) }.distinct()
        if (relationIds.isEmpty()) return emptyList()

        val codes = barcodes.toList()
        // The query returns related records, not candidates, so each candidate is checked again
        // against the id-to-code map; one matching relation id is enough.
        return fetchTargetFieldValues(relationIds, codes).map { codeMap ->
            candidates.filter { candidate ->
                resolveRelationIds(candidate).any { relationId ->
                    val code = codeMap[relationId]
                    // An id missing from the map had no related record with a scanned code, so it
                    // never matches.
                    code != null && barcodes.contains(code)
                }
            }
        }.getOrEmpty()
    }

    /**
     * The two domain clauses keep only the given ids whose targetField is among the codes. The
     * page size equals the distinct id count, so all matches fit in one page.
     */
    private suspend fun fetchTargetFieldValues(
        relationIds: List<ErpId>,
        codes: List<String>,
    ): Try<Map<ErpId, String>> = dataService.loadDataAsync(
        LoadDataRequest(
            model = relatedModel,
            fields = setOf(targetField),
            domain = arrayOf(
                OEDomain.`in`("id", relationIds),
                OEDomain.`in`(targetField, codes),
            ),
            pageController = ErpPageController(0, relationIds.size, ""),
        )
    ).await().map { entries ->
        entries.associate { it.id to it.getStringValue(targetField) }
    }
}
