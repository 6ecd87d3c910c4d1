/*
 * Shows pallet transfer rows in a RecyclerView through ListAdapter, so new lists arrive via
 * submitList and DiffUtil works out which rows changed. Each row is one inflated binding that bind
 * fills from a PalletTransferItem. The transfer name is always shown, while the pallet, source and
 * destination views are hidden when their value is null or empty. Rows match by id and redraw only
 * when any field differs, since data class equality compares all five fields.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.PalletTransferListItemBinding

class PalletTransferItemAdapter :
    ListAdapter<PalletTransferItem, PalletTransferItemAdapter.ViewHolder>(
        PalletTransferItemCallback
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.create(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    class ViewHolder private constructor(
        private val binding: PalletTransferListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PalletTransferItem) {
            binding.transferName.text = item.transferName

            // Every optional view sets its visibility both ways because a recycled holder still
            // carries the previous row's state.
            if (item.palletName.isNullOrEmpty()) {
                binding.palletName.visibility = View.GONE
            } else {
                binding.palletName.text = item.palletName
                binding.palletName.visibility = View.VISIBLE
            }

            if (item.sourceLocation.isNullOrEmpty()) {
                binding.sourceLocation.visibility = View.GONE
            } else {
                binding.sourceLocation.text = item.sourceLocation
                binding.sourceLocation.visibility = View.VISIBLE
            }

            if (item.destinationLocation.isNullOrEmpty()) {
                binding.destinationLocation.visibility = View.GONE
            } else {
                binding.destinationLocation.text = item.destinationLocation
                binding.destinationLocation.visibility = View.VISIBLE
            }

            // The separator hides only when all three optional fields are hidden, e.g. a row with
            // just a pallet name keeps it visible.
            binding.separator.visibility = if (
                item.palletName.isNullOrEmpty() &&
                item.sourceLocation.isNullOrEmpty() &&
                item.destinationLocation.isNullOrEmpty()
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                // attachToRoot is false because the RecyclerView attaches the row view itself.
                val binding = PalletTransferListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ViewHolder(binding)
            }
        }
    }

    private object PalletTransferItemCallback : DiffUtil.ItemCallback<PalletTransferItem>() {
        override fun areItemsTheSame(
            oldItem: PalletTransferItem,
            newItem: PalletTransferItem
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: PalletTransferItem,
            newItem: PalletTransferItem
        ) = oldItem == newItem
    }
}
