/*
 * Lists RFID tag states in a RecyclerView, and ListAdapter diffs each new list against the old one
 * with RfidTagItemCallback, so only changed rows rebind. Each holder fills the RfidTagItemBinding
 * layout from its state and makes the whole row clickable, passing the tapped state to the
 * adapter's Listener.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.RfidTagItemBinding
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.model.bindRfidTagItemState

class RfidTagItemStateAdapter(private val listener: Listener) :
    ListAdapter<RfidTagItemState, RfidTagItemStateAdapter.ViewHolder>(RfidTagItemCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let {
            holder.bind(it)
        }
    }


    interface Listener {
        fun onItemClick(item: RfidTagItemState)
    }

    /**
     * Row identity is the tag value. A new state with the same tag as an old one counts as the
     * same row. If the two are not equal by equals, that row is rebound in place instead of being
     * removed and inserted.
     */
    private object RfidTagItemCallback : DiffUtil.ItemCallback<RfidTagItemState>() {
        override fun areItemsTheSame(oldItem: RfidTagItemState, newItem: RfidTagItemState): Boolean {
            return oldItem.rfidTagData.tag == newItem.rfidTagData.tag
        }

        override fun areContentsTheSame(oldItem: RfidTagItemState, newItem: RfidTagItemState): Boolean {
            return oldItem == newItem
        }
    }

    class ViewHolder private constructor(private val binding: RfidTagItemBinding, private val listener: Listener) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RfidTagItemState) {
            binding.bindRfidTagItemState(item)
            // The listener is replaced on every bind, so a reused holder always reports the item
            // it currently shows.
            binding.root.setOnClickListener {
                listener.onItemClick(item)
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): ViewHolder {
                val binding = RfidTagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewHolder(binding, listener)
            }
        }
    }
}
