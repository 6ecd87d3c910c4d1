/*
 * Loads the quality checks still in the to-do state for a set of pickings and emits them as a flow
 * of UI states. Check ids come from the batch's action context if there is one, and otherwise from
 * each picking's action context. Those ids, the optional product ids and the picking ids form the
 * filter for one repository query. A successful list is sent at once, then resent with notes and
 * pictures that are fetched concurrently and matched by check id. A failed first query ends the
 * flow after an Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.action.window.WindowAction
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.map
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.toQualityCheckData
import com.bririzo.merp.ui.warehouse.repositories.QualityChecksRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class GetQualityCheckDataUseCase(
    private val qualityChecksRepository: QualityChecksRepository,
) {

    operator fun invoke(
        pickingIds: List<ErpId>,
        productIds: List<ErpId>? = null,
        batchId: ErpId? = null,
        allowChecksWithoutProducts: Boolean = false
    ): Flow<UiState<List<QualityCheckData>>> {
        return channelFlow {
            // Consumers always see Loading before any result or error.
            send(UiState.Loading)

            // Falls back to the pickings' checks when there is no batch or it yields no check ids
            val checkIdIn = batchId?.let { getBatchQualityCheckIds(it) }
                ?: getPickingQualityCheckIds(pickingIds)

            // Each entry adds one condition to the query. The picking and to-do state conditions
            // are always present.
            val domain = buildList {
                // An empty product list is treated like null, so no product filter is added.
                productIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                    // `false` also matches checks that have no product set
                    val finalIds = if (allowChecksWithoutProducts) ids + false else ids
                    add(OEDomain.`in`("product_id", finalIds))
                }
                // Null means no id restriction, which happens when neither the batch nor the
                // pickings supplied any ids.
                checkIdIn?.let { ids ->
                    add(OEDomain.`in`("id", ids))
                }
                add(OEDomain.`in`("picking_id", pickingIds))
                add(OEDomain.eq("quality_state", QualityCheck.QualityState.TODO.value))
            }.toTypedArray()

            val checksResult = qualityChecksRepository.loadQualityChecks(
                domain,
                setOf("id", "display_name", "title", "additional_note", "point_id", "product_id", "quality_state", "test_type", "norm_unit", "measure"),
            )
            // Checks that toQualityCheckData cannot convert are silently dropped.
            val result = checksResult.map { checks -> checks.mapNotNull { it.toQualityCheckData() } }
            send(
                when (result) {
                    is Try.Success -> UiState.Success(result.value)
                    is Try.Error -> UiState.Error
                }
            )

            // Both values are Success together or not at all. Testing both smart-casts them for
            // the code below.
            if (checksResult !is Try.Success || result !is Try.Success) return@channelFlow
            val qualityChecks = checksResult.value
            val ids = qualityChecks.mapNotNull { it.id }
            val imageRequest = qualityChecks
                .filter { it.hasPicture() }
                .mapNotNull { qualityCheck ->
                    qualityCheck.id?.let {
                        // Each picture request starts in the flow's scope, so all downloads run in
                        // parallel with the note request.
                        it to async { qualityChecksRepository.loadQualityCheckPictureBitmap(it) }
                    }
                }.toMap()
            val noteRequest = async {
                qualityChecksRepository.loadQualityChecks(
                    ids,
                    setOf("id", "note")
                ).map { checks -> checks.map { it.id to it.note }.toMap() }
            }
            // A failed picture becomes a null picture in the loop below rather than failing the
            // whole flow.
            val images = imageRequest.mapValues { (_, request) -> request.await() }
            // If the note query fails, every check ends up with a null additional note.
            val notesAndIdJson: Map<ErpId?, String?> = noteRequest.await().getOrDefault(emptyMap())

            // Checks are matched by id, so a check without an id gets no note and no picture.
            val listDataWithExtras = result.value.map { checkData ->
                val withAdditionalNotes = checkData.copy(additionalNote = notesAndIdJson[checkData.id])

                val bitmap = images[checkData.id]?.getOrNull()
                withAdditionalNotes.copy(picture = bitmap)
            }

            // This second Success replaces the first list shown by the consumer.
            send(UiState.Success(listDataWithExtras))
        }
    }

    /**
     * Pickings are queried concurrently. An error or null response contributes nothing. For
     * example, [5,6] and [6,7] merge to [5,6,7], and an all-empty result gives null.
     */
    private suspend fun getPickingQualityCheckIds(pickingIds: List<ErpId>): List<Long>? = coroutineScope {
        pickingIds.map { pickingId ->
            async {
                qualityChecksRepository.checkQualityStockPicking(pickingId)
                    .map { stockResponse ->
                        stockResponse?.let { stockResponse -> extractDefaultCheckIds(stockResponse) }.orEmpty()
                    }.getOrDefault(emptyList())
            }
        }.awaitAll()
            .flatten()
            .distinct()
            .takeIf { it.isNotEmpty() }
    }

    /**
     * An error, a null response, a missing key or an empty list all give null, which makes the
     * caller fall back to the pickings.
     */
    private suspend fun getBatchQualityCheckIds(batchId: ErpId): List<Long>? {
        return qualityChecksRepository.checkQualityBatch(batchId)
            .map { stockResponse ->
                stockResponse?.let { extractDefaultCheckIds(it) }?.ifEmpty { null }
            }
            .getOrNull()
    }

    /**
     * Only a WindowAction whose context map holds a "default_check_ids" list yields ids. Elements
     * that are not Long are dropped.
     */
    private fun extractDefaultCheckIds(action: BaseAction): List<Long>? =
        (action as? WindowAction)?.context
            ?.let { it as? Map<*, *> }
            ?.get("default_check_ids")
            ?.let { it as? List<*> }
            ?.filterIsInstance<Long>()
}
