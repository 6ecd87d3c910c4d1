/*
 * Displays a picking's lines in a RecyclerView as title rows and product card rows, both drawn
 * from PackingLineItem values. Each view type maps to its own holder: title holders offer an
 * unpack button, and card holders format quantities and colour a state strip from the shared
 * picking and the operation. PackingItemDiffCallback uses PackingLineItemIdentity to match rows
 * between lists and compares contents to decide rebinding. setFocusOperation and incrementLine
 * copy currentList, replace or move rows, then submit the copy, so ListAdapter's asynchronous diff
 * drives the visible reordering.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.PackingLineBinding
import com.bririzo.merp.databinding.PackingTitleBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.getFirstDownPosition
import java.util.Collections

/**
 * The picking is shared by every card; isRfid switches cards to the RFID quantity layout;
 * onReorder receives the reordered list before it is submitted.
 */
class PackingLineRecyclerAdapter(
    private val picking: StockPicking,
    private val clickListener: ClickListener,
    private val isRfid: Boolean = false,
    private val onReorder: (List<PackingLineItem>) -> Unit,
) : ListAdapter<PackingLineItem, PackingLineRecyclerAdapter.ViewHolder<PackingLineItem>>(PackingItemDiffCallback()) {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_TITLE = 1
        private const val VIEW_TYPE_CARD = 2
    }

    /**
     * The casts hold because getItemViewType pairs each item subtype with the holder built for it,
     * so bind always receives the matching subtype.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<PackingLineItem> = when (viewType) {
        VIEW_TYPE_TITLE -> PackingTitleViewHolder.create(parent, clickListener, parent.context) as ViewHolder<PackingLineItem>
        VIEW_TYPE_CARD -> PackingCardViewHolder.create(parent, clickListener, picking, parent.context, isRfid) as ViewHolder<PackingLineItem>
        else -> throw IllegalStateException()
    }

    override fun onBindViewHolder(holder: ViewHolder<PackingLineItem>, position: Int) {
        getItem(position)?.run { holder.bind(this) }
    }

    /**
     * The when has no else branch, so these two checks must cover every item.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is PackingLineItem.PackingLineTitle -> VIEW_TYPE_TITLE
        is PackingLineItem.PackingLineCard -> VIEW_TYPE_CARD
    }

    /**
     * Title rows are dropped; pack operations keep their display order.
     */
    fun getItems(): List<PackOperation> = currentList
        .mapNotNull { (it as? PackingLineItem.PackingLineCard)?.packOperation }

    /**
     * Moves the row at position into index 1 and redraws it there. For example, with 5 rows and
     * position 3, rows 3 and 1 swap and index 1 is refreshed. With 2 or fewer rows, position 1, or
     * an out-of-range position, nothing moves and position itself is refreshed if it is valid.
     */
    fun setFocusOperation(position: Int) {
        val mutableList = currentList.toMutableList()
        var focusedPosition = position
        if (mutableList.size > 2
            && position >= 0
            && position < mutableList.size
            && position != 1
        ) {
            Collections.swap(mutableList, position, 1)
            focusedPosition = 1
        }
        // A swap alone only moves rows in the diff, so the commit callback forces a rebind of the
        // focused row once the new list is applied.
        submitList(mutableList) {
            if (focusedPosition in 0..<itemCount) {
                notifyItemChanged(focusedPosition)
            }
        }
    }

    /**
     * Replaces the row that PackingLineItemIdentity matches with the updated item; if no row
     * matches, nothing is submitted and onReorder is not called. With more than two rows, a done
     * line moves away from index and an unfinished line without a package moves up to index 1;
     * with one or two rows, only the replacement happens.
     */
    fun incrementLine(packingLineItem: PackingLineItem) {
        val index = findItemPosition(packingLineItem)

        val mutableList = currentList.toMutableList()
        if (index != -1) {
            mutableList[index] = packingLineItem
            if (currentList.size > 2) {
                if (packingLineItem.isDone()) {
                    // The target is computed from currentList, which still holds the old item at
                    // index, not from the edited copy.
                    Collections.swap(mutableList, index, getFirstDownPosition(index, currentList))
                } else if (index != 1 && !packingLineItem.hasPackage()) {
                    Collections.swap(mutableList, index, 1)
                }
            }
            // onReorder sees the final order before submitList applies it asynchronously.
            onReorder(mutableList)
            submitList(mutableList)
        }
    }

    /**
     * Returns -1 when no row has the same identity.
     */
    private fun findItemPosition(item: PackingLineItem): Int =
        currentList.indexOfFirst { PackingLineItemIdentity.areSame(it, item) }

    /**
     * Card taps and unpack requests from title rows are passed to the screen through these
     * callbacks.
     */
    interface ClickListener {
        fun onClick(packingItem: PackingLineItem.PackingLineCard)
        fun onUnpackClick(packageId: Label)
        fun onUnpackClick(stockPackageLevel: StockPackageLevel)
    }

    /**
     * Binds one pack operation as a card; picking and isRfid come from the adapter and are the
     * same for every card.
     */
    class PackingCardViewHolder private constructor(
        private val binding: PackingLineBinding,
        private val clickListener: ClickListener,
        private val picking: StockPicking,
        private val context: Context,
        private val isRfid: Boolean,
    ) : ViewHolder<PackingLineItem.PackingLineCard>(binding.root) {

        override fun bind(item: PackingLineItem.PackingLineCard) {
            val packOperation = item.packOperation
            with(binding) {
                // NO_POSITION means the holder is being removed, so taps in that state are
                // ignored.
                root.setOnClickListener {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION) {
                        clickListener.onClick(item)
                    }
                }

                packOperation.product?.run {
                    productName.text = this.value
                }
                packOperation.contact?.let {
                    inventoryLineOwner.visibility = View.VISIBLE
                    inventoryLineOwner.text = it.value
                    if (inventoryLineOwner == null) {
                        inventoryLineOwner.visibility = View.GONE
                    }
                } ?: run { inventoryLineOwner.visibility = View.GONE }


                // The location is shown through tvSrcLocation instead.
                sourceLocation.visibility = View.GONE

                packOperation.lot?.value?.run {
                    productLot.text = this
                    productLot.visibility = View.VISIBLE
                } ?: run {
                    productLot.visibility = View.GONE
                }

                if (ValueHelper.isEmpty(picking.carrier)) {
                    textViewCarrier.visibility = View.GONE
                } else {
                    textViewCarrier.text = picking.carrier.value
                    textViewCarrier.visibility = View.VISIBLE
                }

                packOperation.location?.value?.let {
                    tvSrcLocation.text = it
                    tvSrcLocation.visibility = View.VISIBLE
                } ?: run { tvSrcLocation.visibility = View.GONE }

                // For V9/V10 servers this text is replaced below with the to-do quantity.
                val demand = ValueHelper.getStringBeautyFormat(packOperation.initialDemandOfMove)
                initialQty.text = demand

                val onHand = ValueHelper.getStringBeautyFormat(packOperation.qtyProductOnHand)
                val available = ValueHelper.getRoundedString(packOperation.availableQty)
                qtyOnHand.text = context.getString(R.string.qty_on_hand_format, onHand, available)

                // Grouped cards take their done count from scannedDoneQty, which the !! requires
                // to be set for every group item.
                val fullFilled = if (item.isGroup) {
                    ValueHelper.getStringBeautyFormat(item.scannedDoneQty!!)
                } else {
                    if (ErpService.getInstance().isV17 && !FieldsProvider.getInstance().isContainsField(
                            PackOperation.getModel(),
                            "qty_done"
                        )) {
                        // Without a qty_done field the done quantity only counts once the line is picked
                        if (packOperation.isPicked) {
                            ValueHelper.getStringBeautyFormat(packOperation.getDoneQTY())
                        } else {
                            "0"
                        }
                    } else {
                        ValueHelper.getStringBeautyFormat(packOperation.getDoneQTY())
                    } ?: "0"
                }

                // RFID cards show only the done count, plus the to-do count while the picking is
                // open, and return early, skipping the V9/V10 override and the state colour.
                if (isRfid) {
                    val toDo = ValueHelper.getStringBeautyFormat(packOperation.getProductQTY())
                    // e.g. 15.0 of 20.0
                    productQty.text = fullFilled
                    reservedContainer.visibility = if (picking.isDone()) View.GONE else View.VISIBLE
                    reservedQty.text = if (picking.isDone()) "" else toDo
                    return
                }

                reservedContainer.visibility = View.GONE
                // A grouped card's to-do is the sum of productQTY over its packOperationsOdoo11.
                val toDo = if (item.isGroup) {
                    ValueHelper.getStringBeautyFormat(packOperation.packOperationsOdoo11.map { it.productQTY }.sum())
                } else {
                    ValueHelper.getStringBeautyFormat(packOperation.getProductQTY())
                }
                if (picking.isDone()) {
                    productQty.text = fullFilled
                } else {
                    // e.g. 15.0 / 20.0
                    val strQty = context.getString(R.string.format_done_todo, fullFilled, toDo)
                    productQty.text = strQty
                }

                // On V9/V10 the initial-demand field shows the to-do string instead of the move
                // demand.
                if (ErpService.getInstance().isV9And10()) {
                    initialQty.text = toDo.toString()
                }

                // The numeric to-do is recomputed here because the state colour compares numbers,
                // not the formatted text.
                val productQty = if (item.isGroup) {
                    packOperation.packOperationsOdoo11.map { it.productQTY }.sum()
                } else {
                    packOperation.getProductQTY()
                }

                // The done value is the formatted text parsed back to a float. With to-do 20 on an
                // open picking, done "0" gives dark_blue_40, "25" gives dark_red, "15" gives the
                // default drawable, and "20" gives the fill drawable, which a done picking also
                // always gets.
                stateView.setBackgroundResource(
                    if (!picking.isDone && productQty != ValueHelper.dataToFloat(fullFilled)) {
                        when {
                            ValueHelper.dataToFloat(fullFilled) == 0f -> R.color.dark_blue_40
                            productQty < ValueHelper.dataToFloat(fullFilled) -> R.color.dark_red
                            else -> R.drawable.packing_line_default
                        }
                    } else {
                        R.drawable.packing_line_fill
                    }
                )
            }
        }

        companion object {
            /**
             * The view is inflated with attachToRoot false because RecyclerView attaches item
             * views itself.
             */
            fun create(
                parent: ViewGroup,
                clickListener: ClickListener,
                picking: StockPicking,
                context: Context,
                isRfid: Boolean,
            ): PackingCardViewHolder {
                val binding = PackingLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return PackingCardViewHolder(binding, clickListener, picking, context, isRfid)
            }
        }
    }

    /**
     * Binds a package or section header whose unpack button appears only for package titles.
     */
    class PackingTitleViewHolder private constructor(
        private val binding: PackingTitleBinding,
        private val clickListener: ClickListener,
        private val context: Context,
    ) : ViewHolder<PackingLineItem.PackingLineTitle>(binding.root) {

        override fun bind(item: PackingLineItem.PackingLineTitle) {
            with(binding) {
                // Unpack fires only for a package title that carries a title label, which is
                // passed as the package id.
                binding.btnUnpack.setOnClickListener {
                    if (bindingAdapterPosition != RecyclerView.NO_POSITION && item.hasPackage()) {
                        item.packingItem.title?.let { clickListener.onUnpackClick(it) }
                    }
                }
                btnUnpack.visibility = if (item.hasPackage()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // A null title sets null text, leaving the header blank.
                packageTitle.text = item.packingItem.title?.asString(context)
            }
        }

        companion object {
            fun create(
                parent: ViewGroup,
                clickListener: ClickListener,
                context: Context,
            ): PackingTitleViewHolder {
                val binding = PackingTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return PackingTitleViewHolder(binding, clickListener, context)
            }
        }
    }

    /**
     * Typed base holder, so the adapter can call bind without knowing which row kind it holds.
     */
    abstract class ViewHolder<T : PackingLineItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: T)
    }

    /**
     * Describes one row source; as a data class, its equality compares all five properties.
     */
    data class PackingItem(
        val packOperation: PackOperation? = null,
        val isHeader: Boolean = false,
        val title: Label? = null,
        val isPackage: Boolean = false,
        val pack: StockPackageLevel? = null
    )

    /**
     * Identity and content checks used by ListAdapter when a new list is submitted.
     */
    class PackingItemDiffCallback : DiffUtil.ItemCallback<PackingLineItem>() {
        override fun areItemsTheSame(oldItem: PackingLineItem, newItem: PackingLineItem): Boolean =
            PackingLineItemIdentity.areSame(oldItem, newItem)

        override fun areContentsTheSame(oldItem: PackingLineItem, newItem: PackingLineItem): Boolean {
            // A card and a title are never treated as having the same content.
            return when {
                oldItem is PackingLineItem.PackingLineCard && newItem is PackingLineItem.PackingLineCard -> {
                    // Cards need a rebind when the operation's contents or the grouped scanned
                    // count change.
                    oldItem.packOperation.contentEquals(newItem.packOperation) && oldItem.scannedDoneQty == newItem.scannedDoneQty
                }
                oldItem is PackingLineItem.PackingLineTitle && newItem is PackingLineItem.PackingLineTitle -> {
                    // Titles rely on the item's own equals for the content check.
                    oldItem == newItem
                }
                else -> false
            }
        }
    }
}
