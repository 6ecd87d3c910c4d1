package com.bririzo.merp.ui.warehouse.adapters

import androidx.recyclerview.widget.DiffUtil
import com.bririzo.merp.ui.warehouse.model.RfidTagInfoItem

/**
 * A row is the tag's EPC; full equality decides whether it needs rebinding.
 */
internal object RfidTagInfoItemCallback : DiffUtil.ItemCallback<RfidTagInfoItem>() {
    override fun areItemsTheSame(oldItem: RfidTagInfoItem, newItem: RfidTagInfoItem): Boolean {
        return oldItem.rfidTagItemState.rfidTagData.tag == newItem.rfidTagItemState.rfidTagData.tag
    }

    override fun areContentsTheSame(oldItem: RfidTagInfoItem, newItem: RfidTagInfoItem): Boolean {
        return oldItem == newItem
    }
}
