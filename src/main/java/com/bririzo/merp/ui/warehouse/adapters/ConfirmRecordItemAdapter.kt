/*
 * Lists records awaiting confirmation, each row showing its name, a confirmed or pending indicator
 * and, when allowed, a manual-confirm button. manualInputAllowed is fixed per adapter and passed
 * to every holder at creation. A tap on the button passes the row's recordId to the Listener, and
 * diffing keys rows by recordId while comparing only name and confirmed.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ConfirmRecordItemBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ConfirmRecordItem

class ConfirmRecordItemAdapter(
    private val manualInputAllowed: Boolean,
    private val listener: Listener
) : ListAdapter<ConfirmRecordItem, ConfirmRecordItemAdapter.ViewHolder>(ConfirmRecordItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, manualInputAllowed, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    class ViewHolder private constructor(
        private val binding: ConfirmRecordItemBinding,
        private val manualInputAllowed: Boolean,
        private val listener: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ConfirmRecordItem) {
            binding.name.text = item.name

            // A confirmed record gets the done ellipse; every other record gets the yellow one.
            binding.confirmIndicator.setImageResource(
                if (item.confirmed) {
                    R.drawable.ic_ellipse_done
                } else {
                    R.drawable.ic_ellipse_yellow
                }
            )

            // The click handler is attached even when the button is hidden, so visibility alone
            // controls whether manual confirmation is possible.
            binding.manualConfirmButton.isVisible = manualInputAllowed
            binding.manualConfirmButton.setOnClickListener {
                listener.onManualConfirmClick(item.recordId)
            }
        }

        companion object {
            fun create(parent: ViewGroup, manualInputAllowed: Boolean, listener: Listener): ViewHolder {
                val binding = ConfirmRecordItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ViewHolder(binding, manualInputAllowed, listener)
            }
        }
    }

    /**
     * Because identity is recordId, a record whose confirmed flag flips is rebound in place and
     * only its indicator changes; a change to any field other than name or confirmed does not
     * trigger a rebind.
     */
    private object ConfirmRecordItemDiffCallback : DiffUtil.ItemCallback<ConfirmRecordItem>() {
        override fun areItemsTheSame(oldItem: ConfirmRecordItem, newItem: ConfirmRecordItem): Boolean {
            return oldItem.recordId == newItem.recordId
        }

        override fun areContentsTheSame(oldItem: ConfirmRecordItem, newItem: ConfirmRecordItem): Boolean {
            return oldItem.name == newItem.name
                    && oldItem.confirmed == newItem.confirmed
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda taking the record's ErpId.
     */
    fun interface Listener {
        fun onManualConfirmClick(id: ErpId)
    }
}
