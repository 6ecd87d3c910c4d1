/*
 * Shows inventory records in a RecyclerView list and routes row taps and popup-menu actions to an
 * OrderClickListener supplied by the host. Each ViewHolder wires its click handlers once in init,
 * and bind fills the row from an Inventory on every rebind. The warehouse role string and the
 * server check decide whether the validate action is offered. The inventory state decides whether
 * the menu button appears at all.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemInventoryBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.Inventory
import com.bririzo.merp.ui.warehouse.util.InventoryState
import com.bririzo.merp.util.ValueHelper

/**
 * warehouseRole is compared against "group_stock_manager" to allow validation when
 * isV13AndHigher() is false.
 */
class InventoryAdapter(private val context: Context, private val warehouseRole: String, private val listener: OrderClickListener) :
    ListAdapter<Inventory, InventoryAdapter.ViewHolder>(BaseErpRecordDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemInventoryBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class ViewHolder(private val binding: ListItemInventoryBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(inventory: Inventory) {
            // Validated, draft and waiting inventories get no action menu; any other state shows
            // it.
            val isDone = InventoryState.VALIDATED == inventory.state
            val isDraft = InventoryState.DRAFT == inventory.state
            val isWaiting = InventoryState.WAITING == inventory.state
            binding.inventoryName.setText(inventory.name)
            // Dates are converted to the session's time zone before display; a missing inventory
            // date hides its field.
            if (inventory.date != null) {
                val inventoryDate = ValueHelper.applyDateTimeTranslation(context, inventory.date, ErpFieldType.DATE_TIME,
                    ErpService.getInstance().getSession().getTimeZone())
                binding.inventoryDateValue.setText(inventoryDate.toString())
                binding.inventoryDateValue.setVisibility(View.VISIBLE)
            } else {
                binding.inventoryDateValue.setVisibility(View.GONE)
            }

            if (inventory.updated != null) {
                val updateDate = ValueHelper.applyDateTimeTranslation(context, inventory.updated, ErpFieldType.DATE_TIME,
                    ErpService.getInstance().getSession().getTimeZone())
                binding.updateDateValue.setText(updateDate.toString())
            }

            // Each optional reference shows its display value or hides itself; only the updated-by
            // row also hides its title, since the other calls pass no title view.
            setValue(null, binding.productValue, inventory.product)
            setValue(null, binding.lotValue, inventory.lot)
            setValue(null, binding.locationValue, inventory.location)
            setValue(null, binding.packageValue, inventory.pack)
            setValue(null, binding.ownerValue, inventory.partner)
            setValue(binding.updatedByTitle, binding.updatedByValue, inventory.updatedBy)

            // When none of the five detail fields is present, the update date title's padding is
            // cleared so no spacing is kept for the hidden fields.
            if (inventory.product == null && inventory.lot == null && inventory.location == null && inventory.pack == null && inventory.partner == null) {
                binding.updateDateTitle.setPadding(0, 0, 0, 0)
            }

            // Requires a non-null state, because the !! throws otherwise; the state supplies both
            // the label text and the tint colour of the badge background.
            binding.textViewState.setText(inventory.state!!.title)
            DrawableCompat.setTint(
                binding.textViewState.background,
                ContextCompat.getColor(context, inventory.state.resColor))
            binding.menuButton.visibility = if (isDone || isDraft || isWaiting) View.GONE else View.VISIBLE

            binding.tvWarning.visibility = View.GONE
        }

        private fun setValue(title: TextView?, content: TextView, pair: ErpIdPair?) {
            if (pair != null) {
                content.text = pair.value
                content.visibility = View.VISIBLE
            } else {
                content.visibility = View.GONE
                title?.visibility = View.GONE
            }
        }

        /**
         * Listeners are set once per holder and look up the item by bindingAdapterPosition at
         * click time, so they stay correct after the holder is rebound to another item.
         */
        init {
            binding.menuButton.setOnClickListener { v: View? ->
                val item = getItem(bindingAdapterPosition)
                val inventoryState = item.state
                val moreView = binding.menuButton
                val popup = PopupMenu(context, moreView, Gravity.END)
                popup.getMenuInflater().inflate(R.menu.inventory_adjustments_popup_menu, popup.getMenu())
                val cancelButton = popup.getMenu().findItem(R.id.cancel)
                val validateButton = popup.getMenu().findItem(R.id.validate)
                val finishInventoryItem = popup.getMenu().findItem(R.id.finish_inventory)
                // Validate is offered when isV13AndHigher() holds, or otherwise only to the stock
                // manager role; cancel and validate are then hidden again for validated and draft
                // inventories.
                validateButton.isVisible = ErpService.getInstance().isV13AndHigher() ||
                        warehouseRole == "group_stock_manager"
                if (inventoryState == InventoryState.VALIDATED || inventoryState == InventoryState.DRAFT) {
                    cancelButton.isVisible = false
                    validateButton.isVisible = false
                }
                // The finish-inventory entry is always hidden here; the safe call tolerates a menu
                // resource without that item.
                finishInventoryItem?.isVisible = false
                // Each choice forwards the row's current inventory to the matching listener
                // method, and returning true marks the click as handled.
                popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                    if (item.itemId == R.id.cancel) {
                        listener.cancel(getItem(bindingAdapterPosition))
                    } else if (item.itemId == R.id.validate) {
                        listener.validate(getItem(bindingAdapterPosition))
                    } else if (item.itemId == R.id.finish_inventory) {
                        listener.finishInventory(getItem(bindingAdapterPosition))
                    }
                    true
                })
                popup.show()
            }
            binding.getRoot().setOnClickListener { v: View? ->
                listener.onClick(getItem(bindingAdapterPosition))
            }
        }
    }

    /**
     * Implemented by the host screen to react to a row tap and to the cancel, validate and
     * finish-inventory menu actions.
     */
    interface OrderClickListener {
        fun onClick(inventory: Inventory)
        fun cancel(inventory: Inventory)
        fun validate(inventory: Inventory)
        fun finishInventory(inventory: Inventory)
    }
}
