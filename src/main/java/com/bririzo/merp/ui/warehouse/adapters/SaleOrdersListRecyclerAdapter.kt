/*
 * Renders sales or purchase orders as cards in a RecyclerView and forwards taps and menu choices
 * to an OrderListener. The adapter passes its order type, listener and time zone into each
 * ViewHolder it creates. bind fills every field on the card and hides a title/value pair whenever
 * its text is null or empty. The total and untaxed amounts are shown only when the price-access
 * preference allows it. A popup menu on each card routes edit, confirm, delete and duplicate to
 * the listener. Confirm and delete also receive the holder's adapter position.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemSoPoBinding
import com.bririzo.merp.ui.warehouse.model.Order
import com.bririzo.merp.ui.warehouse.model.OrderType
import com.bririzo.merp.ui.warehouse.util.PurchaseOrderState
import com.bririzo.merp.ui.warehouse.util.SaleOrderState
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.ValueHelper
import java.util.TimeZone

class SaleOrdersListRecyclerAdapter(
    private val orderList: List<Order>,
    private val orderType: OrderType,
    private val listener: OrderListener,
    private val timeZone: TimeZone,
) :
    RecyclerView.Adapter<SaleOrdersListRecyclerAdapter.ViewHolder>() {

    class ViewHolder private constructor(
        private val binding: ListItemSoPoBinding,
        private val orderType: OrderType,
        private val listener: OrderListener,
        private val timeZone: TimeZone,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Read once when the holder is constructed, not on each bind, so a preference change only
         * reaches holders created afterwards.
         */
        val hasAccessToPrice = ErpPreferenceHelper(
            AndroidPreferenceHelper(binding.root.context)
        ).hasAccessToPrice()
        /**
         * Captures the layout's own salesperson title before bind can swap it for the company
         * label, so a recycled holder can put it back when the next order does have a salesperson.
         */
        private val salespersonTitleText = binding.salespersonNameTitle.text
        fun bind(order: Order) {
            binding.saleName.text = order.name ?: ""
            // orderType is fixed for the whole adapter, so every holder takes the same branch and
            // the vendor label never needs to be reset.
            if (orderType == OrderType.PURCHASE) binding.customerNameTitle.setText(R.string.vendor)
            else binding.customerNameTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_word_c, 0, 0, 0)
            // applyDateTranslation runs only for a non-null date, but let runs either way, so a
            // missing date reaches the block as null and the date pair is hidden.
            order.scheduledDate?.applyDateTranslation(
                itemView.context,
                true,
                timeZone,
            ).let {
                // Both branches set visibility explicitly because holders are recycled; a pair
                // hidden for one order must be shown again for the next.
                if (it.isNullOrEmpty()) {
                    binding.scheduledDateTitle.visibility = View.GONE
                    binding.scheduledDateTextView.visibility = View.GONE
                } else {
                    binding.scheduledDateTextView.text = it
                    binding.scheduledDateTitle.visibility = View.VISIBLE
                    binding.scheduledDateTextView.visibility = View.VISIBLE
                }

            }
            order.sourceDocuments.let {
                if (it.isNullOrEmpty()) {
                    binding.sourceDocTitle.visibility = View.GONE
                    binding.sourceDocTextView.visibility = View.GONE
                } else {
                    binding.sourceDocTextView.text = it
                    binding.sourceDocTitle.visibility = View.VISIBLE
                    binding.sourceDocTextView.visibility = View.VISIBLE
                }

            }
            // Falls back to the company when there is no salesperson
            order.salesPerson?.value.let {
                if (it.isNullOrEmpty()) {
                    // This it shadows the salesperson value; here it is the company, shown under
                    // the company title only when no salesperson name exists.
                    order.company.let { it ->
                        if (it.isNullOrEmpty()) {
                            binding.salespersonNameTextView.visibility = View.GONE
                            binding.salespersonNameTitle.visibility = View.GONE
                        } else {
                            binding.salespersonNameTextView.text = it
                            binding.salespersonNameTitle.setText(R.string.company)
                            binding.salespersonNameTextView.visibility = View.VISIBLE
                            binding.salespersonNameTitle.visibility = View.VISIBLE
                        }
                    }
                } else {
                    binding.salespersonNameTextView.text = it
                    binding.salespersonNameTitle.text = salespersonTitleText
                    binding.salespersonNameTextView.visibility = View.VISIBLE
                    binding.salespersonNameTitle.visibility = View.VISIBLE

                }
            }
            order.customer?.value.let {
                if (it.isNullOrEmpty()) {
                    binding.customerNameTextView.visibility = View.GONE
                    binding.customerNameTitle.visibility = View.GONE
                } else {
                    binding.customerNameTextView.text = it
                    binding.customerNameTextView.visibility = View.VISIBLE
                    binding.customerNameTitle.visibility = View.VISIBLE
                }
            }
            // The status text and its background both come from the Order, so the label and its
            // color stay in step.
            binding.statusTextView.setText(order.getResourceState())
            binding.statusTextView.setBackgroundResource(order.getResColor())
            // A missing currency formats as an empty suffix rather than failing; the amount is
            // still formatted even when it will be hidden.
            binding.totalTextView.text = itemView.context.getString(R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(order.total), order.currency?.value ?: "")
            binding.totalTextView.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.totalTitle.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            order.createDate?.applyDateTranslation(itemView.context, true, timeZone).let {
                if (it.isNullOrEmpty()) {
                    binding.orderDateTextView.visibility = View.GONE
                    binding.orderDateTitle.visibility = View.GONE
                } else {
                    binding.orderDateTextView.text = it
                    binding.orderDateTextView.visibility = View.VISIBLE
                    binding.orderDateTitle.visibility = View.VISIBLE

                }
            }
            binding.untaxedAmountTextView.text = itemView.context.getString(
                R.string.SO_subtotal_format,
                ValueHelper.getStringBeautyFormat(order.untaxed),
                order.currency?.value ?: ""
            )
            binding.untaxedAmountTextView.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE
            binding.untaxedAmountTitle.visibility = if (hasAccessToPrice) View.VISIBLE else View.GONE

            // Listeners are reassigned on every bind so they capture this order and not the one
            // the recycled holder showed before.
            binding.root.setOnClickListener { listener.onClick(order) }
            binding.popupAnchor.setOnClickListener {
                // The menu opens from popupAnchor but is positioned against bottomAnchor, aligned
                // to its end.
                val popupMenu = PopupMenu(itemView.context, binding.bottomAnchor, Gravity.END)
                    .apply {
                        menuInflater.inflate(R.menu.sale_order_popup_menu, menu)
                        menu.findItem(R.id.so_confirm)?.let {
                            // Confirm is hidden once the state equals the SALE, PURCHASE or DONE
                            // value; any other state, for example a draft, keeps it visible.
                            it.isVisible =
                                order.state != SaleOrderState.SALE.value && order.state != PurchaseOrderState.PURCHASE.value && order.state != PurchaseOrderState.DONE.value
                            it.setTitle(if (OrderType.SALES == orderType) R.string.confirm else R.string.confirm_sale)
                        }
                        // The first menu entry is only offered for sales orders
                        menu.getItem(0).isVisible = orderType == OrderType.SALES

                        setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.so_edit -> listener.onClickEdit(order)
                                // bindingAdapterPosition is read at click time, so it reflects
                                // items removed since this holder was bound; RecyclerView reports
                                // NO_POSITION (-1) if the holder no longer maps to an item.
                                R.id.so_confirm -> listener.onClickConfirm(order, bindingAdapterPosition)
                                R.id.so_delete -> listener.onClickDelete(order, bindingAdapterPosition)
                                R.id.so_duplicate -> listener.onClickDuplicate(order)
                            }
                            // Returning true marks every menu click as handled, including ids not
                            // matched above.
                            true
                        }
                    }
                popupMenu.show()
            }
        }

        companion object {
            fun create(
                parent: ViewGroup,
                orderType: OrderType,
                listener: OrderListener,
                timeZone: TimeZone,
            ): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ListItemSoPoBinding.inflate(inflater, parent, false)
                return ViewHolder(binding, orderType, listener, timeZone)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, orderType, listener, timeZone)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves the holder showing its previous content if the position is out of range
        // instead of throwing.
        orderList.getOrNull(position)?.let(holder::bind)
    }

    override fun getItemCount(): Int = orderList.size

    /**
     * Requires the list given to the constructor to support removal and the position to be in
     * range; otherwise this call throws. notifyItemRemoved then shifts later positions without
     * rebinding the whole list.
     */
    fun removeItem(position: Int) {
        (orderList as MutableList).removeAt(position)
        notifyItemRemoved(position)

    }

    /**
     * Confirm and delete receive the position so the receiver can act on that row of the list.
     */
    interface OrderListener {
        fun onClick(order: Order)

        fun onClickDuplicate(order: Order)

        fun onClickDelete(order: Order, position: Int)

        fun onClickEdit(order: Order)

        fun onClickConfirm(order: Order, position: Int)

    }
}
