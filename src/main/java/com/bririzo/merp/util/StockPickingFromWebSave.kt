/*
 * Looks up one move in a picking saved from the web, matching its "id" entry as a Long against the
 * given move id, and reads that move's "move_line_ids" list of maps. From that list, one method
 * returns the ids of lines for the move that have a destination package. The other returns the
 * first line id not among the pack operations already known for the move. Both methods return an
 * empty or null result when the move or its line list is absent or has an unexpected type.
 */
package com.bririzo.merp.util

import com.google.gson.internal.LinkedTreeMap
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPicking

class StockPickingFromWebSave(private val stockPicking: StockPicking) {
    /**
     * Each raw line map is wrapped as a PackOperation so its move and destination package can be
     * checked; lines without a destination package are dropped.
     */
    fun getMoveLineIdsToUpdatePickedField(moveId: ErpId): List<ErpId> {
        val move = (stockPicking.get(StockPicking.getMoveIdsWithoutPackageField()) as? List<LinkedTreeMap<String, Any>>)
            ?.find {
                (it["id"] as? Long) == moveId.longValue()
            } ?: return emptyList()

        val newPackages = move["move_line_ids"] as? List<LinkedTreeMap<String, Any>> ?: return emptyList()

        return newPackages
            .asSequence()
            .map { PackOperation(ErpRecord(it)) }
            .filter { ValueHelper.eq(it.moveId, moveId)  && it.destinationPackage != null }
            .map { it.id }
            .toList()
    }

    fun getNewlyCreatedMoveLineId(moveId: ErpId, packOperations: List<PackOperation>): ErpId? {

        val move = (stockPicking.get(StockPicking.getMoveIdsWithoutPackageField()) as? List<LinkedTreeMap<String, Any>>)
            ?.find {
                (it["id"] as? Long) == moveId.longValue()
            } ?: return null

        val newPackages = move["move_line_ids"] as? List<LinkedTreeMap<String, Any>> ?: return null

        // The set difference keeps the list order of the saved lines. For example, saved ids [5,
        // 7, 9] minus known ids {5, 9} for this move gives [7], so 7 is returned; if every saved
        // id is already known, the result is null.
        val firstNewMoveLineId = (newPackages.mapNotNull { it["id"] as? Long } - packOperations
            .filter { ValueHelper.eq(it.moveId.key, moveId) }
            .map { it.id.longValue() }.toSet())
            .firstOrNull() ?: return null
        return ErpId(firstNewMoveLineId)
    }
}
