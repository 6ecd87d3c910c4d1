package com.bririzo.merp.ui.util

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.bririzo.merp.remote.dto.response.model.ErpRecord

/**
 * Records are the same item when their ids match, and the same content when their field maps are
 * equal.
 */
open class BaseErpRecordDiffCallback<T : ErpRecord> : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem.contentEquals(newItem)
    }
}
