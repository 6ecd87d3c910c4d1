/*
 * A RecyclerView adapter that shows the lines of an order as cards and lets the screen change them
 * in place. The adapter owns the mutable line list, the order, a tax id-to-name map and the
 * display settings, and every bind passes these into a ViewHolder. A tap on a card goes to
 * Listener.onItemClick, while the delete button reports a swipe through the
 * RecyclerItemTouchHelperListener. incrementLine edits a line and then moves it to the top, so
 * callers must expect positions to shift after each call.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemSoLineRecyclerCardBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper.RecyclerItemTouchHelperListener
import com.bririzo.merp.ui.warehouse.adapters.RecyclerItemTouchHelper.SwipeViewHolder
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.Order
import com.bririzo.merp.ui.warehouse.model.OrderLine
import com.bririzo.merp.ui.warehouse.model.SaleOrder
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState
import com.bririzo.merp.ui.warehouse.util.SaleOrderState
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.ValueHelper

/**
 * items is public and is changed in place by addItem, incrementLine and updateItem, so anyone
 * editing it directly must also send the matching notify call.
 */
class SaleLinesRecyclerAdapter(
    val items: ArrayList<OrderLine>,
    private val order: Order,
    private var taxIds: Map<Long, String>,
    private val deleteAction: RecyclerItemTouchHelperListener,
    private val listener: Listener
) :
    RecyclerView.Adapter<SaleLinesRecyclerAdapter.ViewHolder>() {

    /**
     * Contrast mode starts off; isContrastMode only changes the text colour of the tax chips in
     * setTaxesNames.
     */
    private var settings: SaleLinesAdapterSettings = SaleLinesAdapterSettings(false)

    fun setSettings(newSettings: SaleLinesAdapterSettings) {
        // Only a settings value that differs from the current one triggers the full rebind.
        if (settings != newSettings) {
            settings = newSettings
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, order, listener, deleteAction)
    }

    fun addItem(item: OrderLine, position: Int) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * No notify call is made, so cards already on screen keep their old tax names until they are
     * rebound, for example by setSettings or by scrolling.
     */
    fun updateTaxesIds(taxesIds: Map<Long, String>) {
        this.taxIds = taxesIds
    }

    /**
     * An out-of-range position is silently ignored. Example: quantity 2, unit price 5, subtotal
     * 10, increment 3 gives quantity 5 and subtotal 10 + 5 × 3 = 25.
     */
    fun incrementLine(position: Int, quantity: Float) {
        items.getOrNull(position)?.let { orderLine ->
            // Sale orders keep quantity in a different field than purchase orders
            orderLine.put(
                if (order.isSalesOrder) "product_uom_qty" else "product_qty",
                orderLine.quantity + quantity
            )
            orderLine.put("price_subtotal", orderLine.subtotal + orderLine.priceUnit * quantity)
            orderLine.setChanged(true)
            // The change notice uses the old position; the move notice that follows then carries
            // the refreshed card to position 0.
            notifyItemChanged(position)
            moveItemOnTop(orderLine, position)
        }
    }

    /**
     * For fromPos 3, the lines at 0 to 2 shift down to 1 to 3. With fromPos 0 the list ends up
     * unchanged.
     */
    private fun moveItemOnTop(line: OrderLine, fromPos: Int) {
        this.items.removeAt(fromPos)
        this.items.add(0, line)
        this.notifyItemMoved(fromPos, 0)
    }

    /**
     * There is no bounds check, so an invalid position throws IndexOutOfBoundsException.
     */
    fun updateItem(orderLine: OrderLine, position: Int) {
        items[position] = orderLine
        orderLine.setChanged(true)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        items.getOrNull(position)?.let { orderLine ->
            holder.bind(orderLine, taxIds, settings)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The constructor is private, so holders are built only through create.
     */
    class ViewHolder private constructor(
        private val binding: ItemSoLineRecyclerCardBinding,
        private val order: Order,
        private val listener: Listener,
        private val deleteAction: RecyclerItemTouchHelperListener
    ) : SwipeViewHolder(binding.root) {

        /**
         * This is worked out once per holder from the order's resourceState. The order is fixed
         * for the adapter, so every holder gets the same answer.
         */
        private val swipeable = order.resourceState in setOf(
            R.string.state_quotation,
            R.string.rfq
        )

        override fun isSwipeable(): Boolean = swipeable

        /**
         * This is read when the holder is created, so a change in price access only affects
         * holders created after it.
         */
        val hasAccessToPrice =
            ErpPreferenceHelper(AndroidPreferenceHelper(binding.root.context)).hasAccessToPrice()

        fun bind(
            line: OrderLine,
            taxIds: Map<Long, String>,
            settings: SaleLinesAdapterSettings
        ) {
            binding.productNameTextView.text = line.product?.value ?: ""

            binding.qtyCountTextView.text = ValueHelper.getStringBeautyFormat(line.quantity)

            binding.subtotalTextView.text = itemView.context.getString(
                R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(line.subtotal),
                order.currency.value
            )

            binding.unitPriceTextView.text = itemView.context.getString(
                R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(line.priceUnit),
                order.currency.value
            )

            binding.tvSubtotalTitle.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.subtotalTextView.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.unitPriceTextView.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.tvPriceTitle.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE

            // The delete button appears only for the draft state. The check uses the
            // SaleOrderState value for purchase orders too.
            binding.deleteButton.visibility =
                if (order.state == SaleOrderState.DRAFT.value) View.VISIBLE else View.GONE

            // This is null when taxId is null, absent, holds null, or none of its ids are in
            // taxIds. Ids missing from the map are dropped. Example: ids [1, 2] with a map holding
            // only 1 → "VAT" gives ["VAT"].
            val taxesNames = line.taxId
                ?.takeIf { it.isPresent }
                ?.let { taxesIdsOpt ->
                    taxesIdsOpt.get()?.mapNotNull { id ->
                        taxIds[id]
                    }?.takeIf { it.isNotEmpty() }
                }

            if (!taxesNames.isNullOrEmpty()) {
                binding.taxesTitle.visibility = View.VISIBLE
                binding.taxesGroup.visibility = View.VISIBLE
                setTaxesNames(taxesNames, binding.taxesGroup, settings)
            } else {
                binding.taxesTitle.visibility = View.GONE
                binding.taxesGroup.visibility = View.GONE
            }

            // The packaging row shows only when the packaging name is non-empty.
            if (line.productPackaging?.value.isNullOrEmpty()) {
                binding.packagingContent.visibility = View.GONE
            } else {
                binding.packagingTextView.text = line.productPackaging?.value
                binding.packagingQtyTextView.text = ValueHelper.floatToString(line.packagingQty)
                binding.packagingContent.visibility = View.VISIBLE
            }

            binding.deleteButton.setOnClickListener {
                Events.eventSaleOrPurchaseOrderLines(
                    order.isSalesOrder,
                    "click_on_delete_line_btn"
                )
                // The position is read at click time, so it stays correct after incrementLine
                // moves lines around.
                deleteAction.onSwiped(1, bindingAdapterPosition)
            }

            // Click listeners are replaced on every bind, so each one captures the line bound most
            // recently.
            itemView.setOnClickListener {
                // From v17 on, sale orders are editable unless locked, regardless of state
                if (ErpService.getInstance().isV17AndHigher && order is SaleOrder) {
                    if (!order.isLocked) {
                        listener.onItemClick(line, bindingAdapterPosition)
                    }
                    return@setOnClickListener
                }

                // Before v17, or for orders that are not SaleOrder, any state except done and
                // cancelled allows editing.
                if (order.state != PurchaseOrderState.DONE.value && order.state != PurchaseOrderState.CANCELLED.value) {
                    listener.onItemClick(
                        line,
                        bindingAdapterPosition
                    )
                }
            }
        }


        private fun setTaxesNames(
            taxesNames: List<String>,
            layout: LinearLayout,
            settings: SaleLinesAdapterSettings
        ) {
            // Holders are reused, so the chips from the previous line must be cleared before new
            // ones are added.
            layout.removeAllViews()

            val dp10 = getDp(10)

            val context = itemView.context
            val textColor = ContextCompat.getColor(context, if (settings.isContrastMode) R.color.gray_10 else R.color.dark_blue_90)
            // map is used only for its side effects; each chip adds itself to the layout inside
            // apply.
            taxesNames.map { taxName ->
                TextView(context).apply {
                    background = ContextCompat.getDrawable(context, R.drawable.bg_oval_grey)
                    setTextColor(textColor)
                    setPadding(dp10, 0, dp10, 0)
                    text = taxName

                    val dp5 = getDp(5)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { setMargins(0, 0, 0, dp5) }

                    layout.addView(this)
                }
            }
        }

        /**
         * Converts dp to pixels and drops the fraction. For example, 10 dp at density 2.75 gives
         * 27.5, which becomes 27.
         */
        private fun getDp(dp: Int): Int {
            return (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                itemView.context.resources.displayMetrics
            )).toInt()
        }

        companion object {
            fun create(
                parent: ViewGroup,
                order: Order,
                listener: Listener,
                deleteAction: RecyclerItemTouchHelperListener
            ): ViewHolder {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                val binding =
                    ItemSoLineRecyclerCardBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                return ViewHolder(binding, order, listener, deleteAction)
            }
        }
    }

    /**
     * As a fun interface, it lets callers pass a lambda.
     */
    fun interface Listener {
        fun onItemClick(line: OrderLine, position: Int)
    }
}
