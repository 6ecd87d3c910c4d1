/*
 * Lists the lines of one inventory with their product, owner, location, package and lot labels.
 * Each row shows counted versus expected quantity and a colour strip comparing the two. The edit
 * button and the row foreground both pass the parent inventory and the line to an
 * InventoryLineListener. A settings object toggles blind mode, and changing it rebinds every row.
 * Besides the ListAdapter's own list, inventoryLines holds the base list that addItem copies.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemOneLocationInventoryLineBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback
import com.bririzo.merp.ui.warehouse.model.Inventory
import com.bririzo.merp.ui.warehouse.model.InventoryLine
import com.bririzo.merp.util.ValueHelper

class InventoryLineRecyclerAdapter(private val context: Context,
                                   private val inventory: Inventory,
                                   private var inventoryLines: List<InventoryLine>,
                                   private val listener: InventoryLineListener) : ListAdapter<InventoryLine, InventoryLineRecyclerAdapter.ViewHolder>(
    BaseErpRecordDiffCallback()
) {
    private var settings: InventoryLineAdapterSettings =
        InventoryLineAdapterSettings(isBlindInventory = false)

    companion object {
        const val PAYLOAD_SETTINGS = "payload_settings"
    }

    /**
     * Only a real change triggers a refresh; the payload is not read by onBindViewHolder, so each
     * row is fully rebound with the new settings.
     */
    fun setSettings(newSettings: InventoryLineAdapterSettings) {
        if (this.settings != newSettings) {
            this.settings = newSettings
            notifyItemRangeChanged(0, itemCount, PAYLOAD_SETTINGS)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ListItemOneLocationInventoryLineBinding.inflate(
            LayoutInflater.from(context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
        // Handlers are reset on each bind and capture this item, so a recycled holder reports the
        // line it currently shows.
        holder.btnEdit.setOnClickListener { view: View? ->
            listener.editLine(inventory, item)
        }
        holder.viewForeground.setOnClickListener { view: View? ->
            listener.editLine(inventory, item)
        }
    }

    inner class ViewHolder(private val binding: ListItemOneLocationInventoryLineBinding)
        : RecyclerView.ViewHolder(binding.root) {

        val btnEdit = binding.btnEditInventory
        val viewForeground = binding.viewForeground

        fun bind(inventoryLine: InventoryLine) {
            val product = inventoryLine.product
            val owner = inventoryLine.productOwner
            val location = inventoryLine.location
            val uom = inventoryLine.unitsOfMeasure
            val pack = inventoryLine.pack
            val lot = inventoryLine.lot
            val realQty = inventoryLine.realQty
            val theoreticalQty = inventoryLine.theoreticalQty

            ValueHelper.applyText(binding.inventoryLineProduct, product, 0, 0)
            ValueHelper.applyText(binding.inventoryLineOwner, owner, R.string.format_owner, View.GONE)
            ValueHelper.applyText(binding.inventoryLineLocation, location, R.string.format_location, View.GONE)
            ValueHelper.applyText(binding.inventoryLinePack, pack, R.string.format_pack, View.GONE)
            val tracking = inventoryLine.productTracking

            // Lot label wording follows tracking: null uses the combined lot/serial format,
            // "serial" uses the serial format, and any other value uses the lot format.
            if (tracking == null) {
                ValueHelper.applyText(binding.inventoryLineLot, lot, R.string.format_lot_serial, View.GONE)
            } else {
                if (tracking == "serial") {
                    ValueHelper.applyText(binding.inventoryLineLot, lot, R.string.format_serial, View.GONE)
                } else {
                    ValueHelper.applyText(binding.inventoryLineLot, lot, R.string.format_lot, View.GONE)
                }
            }

            // The unit suffix is a space plus the unit's value, or empty when no unit is set, so
            // each quantity reads as the number followed by its unit.
            val unitsOfMeasure = uom?.let { " ${it.value}" } ?: ""
            binding.inventoryLineRealQty.text = "$realQty$unitsOfMeasure"
            binding.inventoryLineTheoreticalQty.text = "$theoreticalQty$unitsOfMeasure"

            // Counted equal to expected uses the done colour, more than expected the cancel
            // colour, and fewer the in-progress colour; for example, real 3 against theoretical 5
            // shows in progress.
            if (realQty == theoreticalQty) {
                binding.stateView.setBackgroundResource(R.color.state_done)
            } else if (realQty > theoreticalQty) {
                binding.stateView.setBackgroundResource(R.color.state_cancel)
            } else {
                binding.stateView.setBackgroundResource(R.color.state_in_progress)
            }

            // Blind inventory hides the expected quantity
            val visibility = if (settings.isBlindInventory) View.INVISIBLE else View.VISIBLE
            // INVISIBLE rather than GONE keeps the column's space, so the row layout does not
            // shift when blind mode toggles.
            binding.inventoryLineTheoreticalQty.visibility = visibility
            binding.theoreticalTitle.visibility = visibility
        }
    }

    /**
     * Keeps the base list used by addItem in step with the displayed list.
     */
    fun setInventoryLineList(list: List<InventoryLine>) {
        inventoryLines = list
        submitList(list)
    }

    /**
     * Stores count as the line's product_qty, then submits a copy of the base list with the line
     * inserted. A fresh list is needed because ListAdapter ignores resubmission of the same
     * instance, and position must lie between 0 and the base list size.
     */
    fun addItem(item: InventoryLine, position: Int, count: Float) {
        item.put("product_qty", count)
        val list = inventoryLines.toMutableList()
        list.add(position, item)
        submitList(list)
    }

    /**
     * editLine receives the inventory this adapter was built for together with the tapped line.
     */
    interface InventoryLineListener {
        fun editLine(inventory: Inventory, line: InventoryLine)
        fun deleteLine(inventoryLineId: ErpId)
    }
}
