/*
 * Shows a paged list of picking waves as cards and sends every user action on a card to one
 * Listener. The paging adapter creates holders through ViewHolder.create, binds each loaded item,
 * and uses BatchPickingItemCallback to decide which cards moved or changed. Each bind fills the
 * card's text, tints the state badge, shows or hides the operation-type row, and attaches a card
 * click plus a popup menu whose choices call the listener with the bound item.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemPickingWaveCardBinding
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

class BatchPickingItemAdapter(
    private val listener: Listener
) : PagingDataAdapter<BatchPickingItem, BatchPickingItemAdapter.ViewHolder>(BatchPickingItemCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a placeholder that has not loaded yet; the holder is then left
        // showing whatever it last displayed until a later bind.
        getItem(position)?.let(holder::bind)
    }

    class ViewHolder private constructor(
        private val binding: ItemPickingWaveCardBinding,
        private val listener: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: BatchPickingItem) {
            binding.apply {
                waveHeadline.text = item.name
                // A wave with no responsible person shows the not-yet-assigned text instead of an
                // empty field.
                textViewResponsible.text =
                    item.responsible ?: itemView.context.getString(R.string.picking_wave_havent_assigned_yet)

                textViewState.setText(item.state.resource)
                // The tint is set on every bind, so a recycled card takes the color of its current
                // state rather than the previous item's.
                textViewState.background.setColorFilter(
                    itemView.resources.getColor(item.state.color),
                    PorterDuff.Mode.SRC_OVER
                )
                // The label and the value are shown or hidden together, and both branches set
                // visibility so a recycled card never keeps the previous wave's row.
                if (item.pickingWaveType != null) {
                    textViewOperationType.text = item.pickingWaveType?.value
                    textViewOperationType.isVisible = true
                    textViewOperationTypeLabel.isVisible = true
                } else {
                    textViewOperationType.isGone = true
                    textViewOperationTypeLabel.isGone = true
                }

                // The popup is built fresh on each tap and anchored to bottomAnchor rather than
                // the tapped view; the click listener is replaced on each bind, so the menu always
                // acts on the item bound last.
                popupAnchor.setOnClickListener {
                    PopupMenu(binding.root.context, binding.bottomAnchor, Gravity.END).apply {
                        menuInflater.inflate(R.menu.wave_card_popup_menu, menu)
                        // Only a RUNNING wave offers the done action; details and print stay
                        // available in every state.
                        menu.findItem(R.id.picking_done).isVisible = item.state == StockPickingWaveState.RUNNING
                        setOnMenuItemClickListener { menuItem ->
                            when (menuItem.itemId) {
                                R.id.picking_details -> {
                                    listener.onDetailsClicked(item)
                                }
                                R.id.picking_done -> {
                                    listener.onDoneClicked(item)
                                }
                                R.id.picking_print -> {
                                    listener.onPrintClicked(item)
                                }
                            }
                            // Returning true reports every menu click as handled, including any id
                            // not matched above.
                            true
                        }
                        show()
                    }
                }

                root.setOnClickListener {
                    listener.onItemClicked(item)
                }
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): ViewHolder {
                val binding = ItemPickingWaveCardBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ViewHolder(binding, listener)
            }
        }
    }

    /**
     * One callback per card action; each receives the same item that was bound to the card.
     */
    interface Listener {
        fun onItemClicked(item: BatchPickingItem)
        fun onDetailsClicked(item: BatchPickingItem)
        fun onDoneClicked(item: BatchPickingItem)
        fun onPrintClicked(item: BatchPickingItem)
    }

    /**
     * Identity is the wave id, so a wave whose state changes from RUNNING keeps its position and
     * is rebound in place. Content compares only the fields bind displays; pickingWaveType is
     * compared by key and value, and two null types count as equal.
     */
    private object BatchPickingItemCallback : DiffUtil.ItemCallback<BatchPickingItem>() {
        override fun areItemsTheSame(oldItem: BatchPickingItem, newItem: BatchPickingItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BatchPickingItem, newItem: BatchPickingItem): Boolean {
            return oldItem.name == newItem.name
                    && oldItem.responsible == newItem.responsible
                    && oldItem.state == newItem.state
                    && oldItem.pickingWaveType?.key == newItem.pickingWaveType?.key
                    && oldItem.pickingWaveType?.value == newItem.pickingWaveType?.value
        }
    }
}
