/*
 * Tells a DiffUtil-driven list whether two wave-creation rows are the same entry and whether that
 * entry's shown content changed. Rows are only compared with rows of the same variant, and a pair
 * of different variants counts as different.
 */
package com.bririzo.merp.ui.warehouse.adapters

import androidx.recyclerview.widget.DiffUtil

internal class CreateWaveListDiffCallback : DiffUtil.ItemCallback<CreateWaveListItem>() {
    override fun areItemsTheSame(
        oldItem: CreateWaveListItem,
        newItem: CreateWaveListItem
    ): Boolean {
        // Picking rows match by picking id, and batch rows match by location id, so a batch row
        // keeps its identity when only its attached picking changes.
        return if (oldItem is CreateWaveListItem.CreatePickingWaveItem && newItem is CreateWaveListItem.CreatePickingWaveItem) {
            oldItem.stockPicking.id == newItem.stockPicking.id
        } else if (oldItem is CreateWaveListItem.CreateBatchPickingItem && newItem is CreateWaveListItem.CreateBatchPickingItem) {
            oldItem.location.id == newItem.location.id
        } else {
            false
        }
    }

    override fun areContentsTheSame(
        oldItem: CreateWaveListItem,
        newItem: CreateWaveListItem
    ): Boolean {
        return if (oldItem is CreateWaveListItem.CreatePickingWaveItem && newItem is CreateWaveListItem.CreatePickingWaveItem) {
            oldItem.stockPicking.contentEquals(newItem.stockPicking)
        } else if (oldItem is CreateWaveListItem.CreateBatchPickingItem && newItem is CreateWaveListItem.CreateBatchPickingItem) {
            // When the old batch row has no picking, the contents match only if the new row has
            // none either; otherwise contentEquals decides, using the new row's picking as it is.
            if (oldItem.stockPicking != null) {
                oldItem.stockPicking.contentEquals(newItem.stockPicking)
            } else {
                newItem.stockPicking == null
            }
        } else {
            return false
        }
    }
}
