/*
 * Shows the lines of a manufacturing produce step and forwards row, quantity, minus and plus taps
 * to listeners supplied by the caller, each called with the row position and the line. The adapter
 * keeps a plain list. Callers replace it with setItems or edit it in place with updateItem and
 * updateLot, which store values on the line and redraw that single row. ViewHolder.bind decides
 * what each row shows: the lot only for tracked products, reserved and consumed figures that
 * depend on the server version and on whether the line has a pack operation, a tint for the
 * focused line, and a status colour from done against target quantity.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ItemProductProduceLineBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.MrpProductProduceLine
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.getColorStateListFromAttr

class ManufacturingProductProduceLineAdapter @JvmOverloads constructor(
    private var mrpProductProduceLines: List<MrpProductProduceLine>,
    private val listener: ItemClickListener,
    private val onQtyClick: ItemClickListener,
    private val onMinusClick: ItemClickListener? = null,
    private val onPlusClick: ItemClickListener? = null
) : RecyclerView.Adapter<ManufacturingProductProduceLineAdapter.ViewHolder>() {

    /**
     * Lines are matched by id. If no line matches, the result is 0, the same as for the first row,
     * so a caller cannot tell a missing line from row 0.
     */
    fun getItemPosition(item: MrpProductProduceLine): Int {
        val pos = mrpProductProduceLines.indexOfFirst { it.id == item.id }
        return if (pos == -1) 0 else pos
    }

    val items: List<MrpProductProduceLine>
        get() = mrpProductProduceLines

    /**
     * Replaces the list reference and redraws every row without any diffing.
     */
    fun setItems(data: List<MrpProductProduceLine>) {
        mrpProductProduceLines = data
        notifyDataSetChanged()
    }

    /**
     * An out-of-range position is ignored silently. Otherwise qty is stored on the line under
     * qty_done through put, and only that row is redrawn.
     */
    fun updateItem(position: Int, qty: Float) {
        mrpProductProduceLines.getOrNull(position)?.let { line ->
            line.put("qty_done", qty)
            notifyItemChanged(position)
        }
    }

    /**
     * Follows the same bounds rule as updateItem. Lot and quantity are set together so the row
     * redraws only once.
     */
    fun updateLot(position: Int, newLot: ErpIdPair, qty: Float) {
        mrpProductProduceLines.getOrNull(position)?.let { line ->
            line.put("lot_id", newLot)
            line.put("qty_done", qty)
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener, onQtyClick, onMinusClick, onPlusClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val line = mrpProductProduceLines.getOrNull(position)
        if (line != null) {
            holder.bind(line)
        }
    }

    override fun getItemCount(): Int {
        return mrpProductProduceLines.size
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, item: MrpProductProduceLine)
    }

    /**
     * Ids equal positions, so a line's id changes whenever the order of the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Instances are built only through create, which inflates the row layout and passes on the
     * listeners. The minus and plus listeners may be null.
     */
    class ViewHolder private constructor(
        private val binding: ItemProductProduceLineBinding,
        private val listener: ItemClickListener,
        private val onQtyClick: ItemClickListener,
        private val onMinusClick: ItemClickListener?,
        private val onPlusClick: ItemClickListener?) : RecyclerView.ViewHolder(binding.root) {

        fun bind(line: MrpProductProduceLine) {
            binding.productNameTextView.text = line.product?.value ?: ""
            // takeIf yields null when the product is untracked (tracking null or none) or the lot
            // name is empty. The elvis branch then hides the lot view, which also clears any lot
            // shown by a recycled row.
            line.lot?.value?.takeIf {
                line.productTracking != null && line.productTracking != "none" && it.isNotEmpty()
            }?.let {
                binding.lotTextView.text = it
                binding.lotTextView.isVisible = true
            } ?: binding.run {
                lotTextView.isGone = true
            }
            // On version 17, reserved shows the pack operation's initial demand, or 0 when there
            // is no pack operation. Other versions show qtyReserved.
            binding.reservedTextView.text = if (ErpService.getInstance().isV17) {
                ValueHelper.getStringBeautyFormat(line.packOperation?.initialDemandOfMove ?: 0f)
            } else {
                ValueHelper.getStringBeautyFormat(line.qtyReserved)
            }
            with(binding.root.context) {
                val qtyDone = line.qtyDone
                // With a pack operation, only the done quantity is shown under the consumed title.
                // Without one, the text combines done and to-consume through
                // format_done_to_consume under the to-consume title.
                line.packOperation?.let {
                    binding.toConsumeTitle.setText(R.string.consumed)
                    binding.toConsumeTextView.text = ValueHelper.getStringBeautyFormat(qtyDone)
                } ?: run {
                    binding.toConsumeTitle.setText(R.string.to_consumed)
                    binding.toConsumeTextView.text = getString(
                        R.string.format_done_to_consume,
                        qtyDone,
                        line.qtyToConsume
                    )
                }

                // Setting null for an unfocused line removes a tint left over from an earlier bind
                // of this view.
                binding.root.backgroundTintList = if (line.isFocus) getColorStateListFromAttr(R.attr.darkBlue20) else null

                val initialDemand = line.initialDemandOfMove
                // The target is the initial demand only on version 17 and only when that demand is
                // set; otherwise it is qtyToConsume.
                val qty = if (initialDemand != null && ErpService.getInstance().isV17) {
                    initialDemand
                } else {
                    line.qtyToConsume
                }
                // Equality is checked first. With a target of 10, a done of 10 gives done, 4 gives
                // in progress, 12 gives cancel and 0 gives default. With a target of 0 and a done
                // of 0, the row shows done.
                val statusColor = when {
                    qtyDone == qty -> R.color.state_done
                    qtyDone < qty && qtyDone > 0f -> R.color.state_in_progress
                    qtyDone > qty -> R.color.state_cancel
                    else -> R.color.state_default
                }

                binding.backgroundView.setBackgroundColor(ContextCompat.getColor(this, statusColor))
            }
            // Each handler sends bindingAdapterPosition at click time together with the line
            // captured at bind. A null minus or plus listener makes that button do nothing.
            binding.toConsumeTextView.setOnClickListener {
                onQtyClick.onItemClick(bindingAdapterPosition, line)
            }
            binding.ibMinus.setOnClickListener {
                onMinusClick?.onItemClick(bindingAdapterPosition, line)
            }
            binding.ibPlus.setOnClickListener {
                onPlusClick?.onItemClick(bindingAdapterPosition, line)
            }
            binding.root.setOnClickListener {
                listener.onItemClick(bindingAdapterPosition, line)
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: ItemClickListener, onQtyClick: ItemClickListener, onMinusClick: ItemClickListener?, onPlusClick: ItemClickListener?): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ItemProductProduceLineBinding.inflate(inflater, parent, false)
                return ViewHolder(binding, listener, onQtyClick, onMinusClick, onPlusClick)
            }
        }
    }
}
