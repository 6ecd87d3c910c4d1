/*
 * Shows a RecyclerView list that mixes warehouse header rows with picking-type rows, and relies on
 * ListAdapter with a DiffUtil comparator to work out what changed between lists. getItemViewType
 * maps each item to TYPE_HEAD or TYPE_ZONE. onCreateViewHolder uses that type to build a
 * WarehouseViewHolder or a ZoneViewHolder, and onBindViewHolder hands the item at the position to
 * the holder's bind. A picking-type row picks its card background from its neighbours in
 * currentList, so the rows under one header draw as a single card. It also shows its ready and
 * urgent counts and passes clicks to the Listener.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.WarehouseItemBinding
import com.bririzo.merp.databinding.WarehouseZoneItemBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.OperationItemData
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.util.setOnSafeClickListener
import com.bririzo.merp.util.ValueHelper

class WarehouseOperationAdapter(private val listener: Listener) :
    androidx.recyclerview.widget.ListAdapter<OperationItemData, WarehouseOperationAdapter.OperationViewHolder<OperationItemData>>(
        OperationsItemComparator
    ) {

    /**
     * Two headers are the same item when their warehouse keys match, and two picking types when
     * their ids match. A header never matches a picking type, so a row that changes kind is
     * handled as a removal plus an insertion.
     */
    private object OperationsItemComparator : DiffUtil.ItemCallback<OperationItemData>() {
        override fun areItemsTheSame(oldItem: OperationItemData, newItem: OperationItemData): Boolean {
            return when {
                oldItem is OperationItemData.ItemHeader && newItem is OperationItemData.ItemHeader -> {
                    ValueHelper.eq(oldItem.warehouse.key, newItem.warehouse.key)
                }
                oldItem is OperationItemData.ItemPickingType && newItem is OperationItemData.ItemPickingType -> {
                    ValueHelper.eq(oldItem.pickingType.id, newItem.pickingType.id)
                }
                else -> false
            }
        }

        /**
         * Only the fields a row actually shows are compared: the warehouse value for headers, and
         * the display name plus both counts for picking types. A change in any other field does
         * not trigger a rebind.
         */
        override fun areContentsTheSame(oldItem: OperationItemData, newItem: OperationItemData): Boolean {
            return when {
                oldItem is OperationItemData.ItemHeader && newItem is OperationItemData.ItemHeader -> {
                    oldItem.warehouse.value == newItem.warehouse.value
                }
                oldItem is OperationItemData.ItemPickingType && newItem is OperationItemData.ItemPickingType -> {
                    oldItem.pickingType.displayName == newItem.pickingType.displayName &&
                            oldItem.pickingType.readyCount == newItem.pickingType.readyCount &&
                            oldItem.pickingType.urgentCount == newItem.pickingType.urgentCount
                }
                else -> false
            }
        }
    }

    /**
     * Because this is a fun interface, callers can pass a lambda.
     */
    fun interface Listener {
        fun onItemClick(pickingType: StockPickingType)
    }

    companion object {
        const val TYPE_HEAD = 1
        const val TYPE_ZONE = 2
    }

    /**
     * The shared generic base lets onBindViewHolder call bind without knowing the concrete holder.
     * The matching subtype is guaranteed by the cast in onCreateViewHolder.
     */
    abstract class OperationViewHolder<T : OperationItemData>(view: View) :
        RecyclerView.ViewHolder(view) {
        abstract fun bind(item: T)
    }

    class WarehouseViewHolder(
        private val binding: WarehouseItemBinding
    ) : OperationViewHolder<OperationItemData.ItemHeader>(binding.root) {
        override fun bind(item: OperationItemData.ItemHeader) {
            // The text is set only when the value is non-null. Otherwise the view keeps whatever
            // text it already had.
            item.warehouse.value?.let {
                binding.textViewWarehouse.text = it
            }
        }
    }

    /**
     * The class is inner so bind can read the adapter's currentList, itemCount and getItem when it
     * checks neighbouring rows.
     */
    inner class ZoneViewHolder(
        private val binding: WarehouseZoneItemBinding,
        private val listener: Listener
    ) : OperationViewHolder<OperationItemData.ItemPickingType>(binding.root) {
        override fun bind(item: OperationItemData.ItemPickingType) {
            // The row's position comes from an equals-based search of currentList rather than from
            // the holder's own position. For example, in [H, P, P, H, P], index 1 has a header
            // before it and gets top corners. Index 2 is followed by a header and index 4 is the
            // last row, so both get bottom corners.
            val index = this@WarehouseOperationAdapter.currentList.indexOf(item)
            when {
                // The bottom case is checked first, so a lone picking type between two headers, or
                // right after the last header, gets bottom corners only.
                index < itemCount - 1 && getItem(index + 1) is OperationItemData.ItemHeader ||
                index == this@WarehouseOperationAdapter.itemCount - 1 ->
                    binding.itemCard.setBackgroundResource(R.drawable.card_bottom_radius)

                index > 0 && getItem(index - 1) is OperationItemData.ItemHeader ->
                    binding.itemCard.setBackgroundResource(R.drawable.card_top_radius)

                else -> binding.itemCard.setBackgroundResource(R.drawable.card_without_radius)
            }
            binding.itemCard.requestLayout()

            // Keeps only the text after the first colon, so "WH: Receipts" becomes "Receipts". If
            // there is no colon, substringAfter returns the whole name.
            binding.textViewZoneName.text = item.pickingType.displayName.substringAfter(":").trim()

            val ready = item.pickingType.readyCount
            // A count of zero or below removes the badge entirely with GONE rather than showing 0.
            if (ready > 0) {
                binding.pickingCountReady.text = ready.toString()
                binding.pickingCountReady.visibility = View.VISIBLE
            } else {
                binding.pickingCountReady.visibility = View.GONE
            }

            val urgent = item.pickingType.urgentCount
            // The urgent badge needs both a positive count and ErpService reporting
            // isV16AndHigher. If either check fails, the badge is hidden.
            if (urgent > 0 && ErpService.getInstance().isV16AndHigher) {
                binding.pickingCountUrgent.text = urgent.toString()
                binding.pickingCountUrgent.visibility = View.VISIBLE
            } else {
                binding.pickingCountUrgent.visibility = View.GONE
            }

            // The click handler is set again on every bind, so a recycled card reports the picking
            // type of the item bound most recently.
            binding.itemCard.setOnSafeClickListener {
                listener.onItemClick(item.pickingType)
            }
        }
    }

    /**
     * Any viewType other than TYPE_HEAD produces a ZoneViewHolder. The unchecked cast to the
     * OperationItemData base works because getItemViewType gives each holder only items of its own
     * subtype.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder<OperationItemData> {
        return when (viewType) {
            TYPE_HEAD -> WarehouseViewHolder(
                WarehouseItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            else -> ZoneViewHolder(
                WarehouseZoneItemBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                listener
            )
        } as OperationViewHolder<OperationItemData>
    }

    override fun onBindViewHolder(holder: OperationViewHolder<OperationItemData>, position: Int) {
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * Any OperationItemData subtype other than the two handled here throws instead of getting a
     * view type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is OperationItemData.ItemHeader -> TYPE_HEAD
            is OperationItemData.ItemPickingType -> TYPE_ZONE
            else -> throw NoWhenBranchMatchedException()
        }

    }
}
