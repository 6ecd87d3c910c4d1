/*
 * Builds operation-type filter items in which types sharing a name collapse into one item whose
 * relatedIds holds all their ids, in order of first appearance. The Unit parameter is unused.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.views.FilterItem
import java.util.function.Consumer

class OperationTypeFilterItems : suspend (List<StockPickingType>, Set<ErpId>?, Unit) -> List<FilterItem> {

    override suspend fun invoke(types: List<StockPickingType>, selectedIds: Set<ErpId>?, unit: Unit): List<FilterItem> {
        return types
            .groupBy { type -> type.name }
            .mapValues {(_, value) -> value.map { type -> type.id } }
            .map { (name, typeIds) ->
                FilterItem(
                    value = name,
                    relatedIds = typeIds,
                    isChecked = selectedIds?.containsAll(typeIds) == true
                ).apply {
                    // The listener only logs an analytics event and does not change any selection.
                    onCheckChangeListener = Consumer { isChecked ->
                        when(isChecked) {
                            true -> Events.eventBatchFilter("operation_type_checked")
                            false -> Events.eventBatchFilter("operation_type_unchecked")
                        }
                    }
                }
            }
    }
}
