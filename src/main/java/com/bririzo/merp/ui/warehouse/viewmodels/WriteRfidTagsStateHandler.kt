/*
 * Turns a tag-lookup UI state into per-tag item states and merges them into the view model's tag
 * map. On Error or Loading, every pending tag gets that state under its tagsToApply key. On
 * Success, each returned item is keyed by its own tag.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.UiState

internal class WriteRfidTagsStateHandler(
    private val tagsToApply: Map<String, RfidTagData>,
    private val model: WriteRfidTagsViewModel
) {
    suspend operator fun invoke(it: UiState<List<RfidTagItem>>) {
        val rfidTagItemsMap = when (it) {
            is UiState.Error -> tagsToApply.mapValues { t ->
                RfidTagItemState.Error(t.value)
            }
            is UiState.Loading -> tagsToApply.mapValues { t ->
                RfidTagItemState.Loading(t.value)
            }
            is UiState.Success<List<RfidTagItem>> -> it.value.associate { t ->
                t.rfidTagData.tag to RfidTagItemState.Success(
                    t
                )
            }
        }

        // The += merge overwrites earlier states for the same tag and keeps the old state of tags
        // missing from this update.
        model._rfidTagItems += rfidTagItemsMap
    }
}
