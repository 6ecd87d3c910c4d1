package com.bririzo.merp.ui.warehouse.adapters

import androidx.recyclerview.widget.DiffUtil
import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem

/**
 * A row is the tag's EPC; the checked flag and the new serial are part of its content.
 */
internal class WriteRfidTagItemCallback : DiffUtil.ItemCallback<CheckedData<WriteRfidTagItem>>() {
    override fun areItemsTheSame(
        oldItem: CheckedData<WriteRfidTagItem>,
        newItem: CheckedData<WriteRfidTagItem>
    ): Boolean {
        return oldItem.data.rfidTagItemState.rfidTagData.tag == newItem.data.rfidTagItemState.rfidTagData.tag
    }

    override fun areContentsTheSame(
        oldItem: CheckedData<WriteRfidTagItem>,
        newItem: CheckedData<WriteRfidTagItem>
    ): Boolean {
        return oldItem == newItem
    }
}
