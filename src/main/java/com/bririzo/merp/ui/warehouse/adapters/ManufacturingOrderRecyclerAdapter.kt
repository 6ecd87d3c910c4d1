/*
 * Lists the stock moves of a manufacturing order, one card per move, and reports a tap on a card
 * to the listener passed in. As a ListAdapter it keeps no list field of its own: callers submit
 * lists, BaseErpRecordDiffCallback decides which rows change, and onBindViewHolder hands each
 * StockMove to ViewHolderMaterial.bind. bind fills in the product, consumed, reserved and tracking
 * fields and colours the card by progress. It shows the to-consume line only when ErpService
 * reports version 14 or higher.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemManufacturingBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.util.ValueHelper

class ManufacturingOrderRecyclerAdapter(private val listener: (StockMove) -> Unit)
    : ListAdapter<StockMove, ManufacturingOrderRecyclerAdapter.ViewHolderMaterial>(BaseErpRecordDiffCallback()) {

    inner class ViewHolderMaterial(private val binding: ItemManufacturingBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(stockMove: StockMove) {
            binding.apply {
                productTextView.text = stockMove.product?.value
                consumedTextView.text = binding.root.context.getString(
                    R.string.format_num_num,
                    ValueHelper.floatToString(stockMove.doneQuantity),
                    ValueHelper.floatToString(stockMove.productUomQty)
                )
                reservedTextView.text = ValueHelper.floatToString(stockMove.reservedAvailability)
                // The comparison uses exact float equality. A move with 5 done of 5 gets the done
                // colour, while 4 of 5 and also 6 of 5 both get in progress.
                val statusColor = if (stockMove.productUomQty == stockMove.doneQuantity) {
                    R.color.state_done
                } else {
                    R.color.state_in_progress
                }
                backgroundView.setBackgroundColor(ContextCompat.getColor(binding.root.context, statusColor))
                // A null or "none" tracking value hides both tracking views. "lot" shows the lot
                // label, and any other value shows the serial label.
                if (stockMove.productTracking != null && stockMove.productTracking != "none") {
                    trackingLabelTextView.visibility = View.VISIBLE
                    trackingTextView.visibility = View.VISIBLE
                    trackingTextView.text = if (stockMove.productTracking == "lot")
                        binding.root.context.getString(R.string.label_lot) else binding.root.context.getString(R.string.label_serial)
                } else {
                    trackingLabelTextView.visibility = View.GONE
                    trackingTextView.visibility = View.GONE
                }
                // The version check runs on every bind, so the layout follows whichever server
                // ErpService reports at that moment.
                if (ErpService.getInstance().isV14AndHigher) {
                    toConsumeLayout.visibility = View.VISIBLE
                    consumeTextView.text = binding.root.context.getString(
                        R.string.format_num_num,
                        ValueHelper.floatToString(stockMove.shouldConsumeQty),
                        ValueHelper.floatToString(stockMove.productUomQty)
                    )
                } else {
                    toConsumeLayout.visibility = View.GONE
                }

                // The listener is set again on each bind, so a recycled card reports the move it
                // now shows.
                root.setOnClickListener {
                    listener.invoke(stockMove)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMaterial {
        val binding = ItemManufacturingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolderMaterial(binding)
    }

    override fun onBindViewHolder(holder: ViewHolderMaterial, position: Int) {
        val line = getItem(position)
        holder.bind(line)
    }
}
