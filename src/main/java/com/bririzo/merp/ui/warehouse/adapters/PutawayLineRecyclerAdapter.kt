/*
 * Shows a list of putaway pack operations, one row per operation, and tracks one focused operation
 * that the host sets after a scan. setFocusOperation moves that operation to the top of the shared
 * list and rebinds every row. Each bind compares the row's id with the focused id to highlight
 * that row and reveal its putaway locations. Row taps and the change-location button go to
 * ClickListener. The first burst of row attach events, debounced on the main looper, fires
 * AttachedToWindowListener once and then drops it.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.PutawayLineBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.ValueHelper
import java.util.Collections
import java.util.TimeZone

/**
 * packOperations is reordered in place by setFocusOperation through Collections.swap, so the list
 * passed in must support element replacement at runtime even though it is typed as a read-only
 * List. attachedToWindowListener is set to null after it has fired once.
 */
class PutawayLineRecyclerAdapter(
    private val packOperations: List<PackOperation>,
    private val listener: ClickListener,
    private var attachedToWindowListener: AttachedToWindowListener?,
    private val timeZone: TimeZone,
) : RecyclerView.Adapter<PutawayLineRecyclerAdapter.ViewHolder>() {
    /**
     * The focused operation. Its id is passed to every bind, and null means no row is highlighted.
     */
    private var lastScannedOperation: PackOperation? = null

    interface ClickListener {
        fun onClick(packOperation: PackOperation)

        fun onClickLocation(packOperation: PackOperation)
    }

    class ViewHolder private constructor(
        private val binding: PutawayLineBinding,
        private val listener: ClickListener,
        private val timeZone: TimeZone,
    ) : RecyclerView.ViewHolder(binding.root) {
        companion object {
            fun create(
                parent: ViewGroup,
                listener: ClickListener,
                timeZone: TimeZone,
            ): ViewHolder {
                val binding =
                    PutawayLineBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false,
                    )
                return ViewHolder(binding, listener, timeZone)
            }
        }

        /**
         * Every optional row is set both ways, shown with text or hidden, so a recycled holder
         * never keeps a value from the operation it showed before.
         */
        fun bind(
            operation: PackOperation,
            lastScannedOperationId: ErpId?,
        ) = with(binding) {
            productName.text = operation.product?.value.orEmpty()

            val scheduledDate =
                operation.scheduledDate?.applyDateTranslation(
                    root.context,
                    withTime = true,
                    timeZone,
                )
            if (!scheduledDate.isNullOrEmpty()) {
                this.scheduledDate.text = scheduledDate
                this.scheduledDate.isVisible = true
            } else {
                this.scheduledDate.isVisible = false
            }

            val deadline =
                operation.deadline?.applyDateTranslation(root.context, withTime = true, timeZone)
            if (!deadline.isNullOrEmpty()) {
                this.deadline.text = deadline
                this.deadline.isVisible = true
            } else {
                this.deadline.isVisible = false
            }

            if (!operation.origin.isNullOrEmpty()) {
                this.sourceDoc.text = operation.origin
                this.sourceDoc.isVisible = true
            } else {
                this.sourceDoc.isVisible = false
            }

            setErpIdPair(this.backOrder, operation.backOrder)

            setErpIdPair(this.assignOwner, operation.assignOwner)

            setErpIdPair(this.contact, operation.contact)

            setErpIdPair(this.srcLocation, operation.location)

            setErpIdPair(this.dstLocation, operation.destination)

            setErpIdPair(this.pickingName, operation.picking)

            setErpIdPair(this.productLot, operation.lot)

            val doneQty =
                if (ErpService.getInstance().isV17 &&
                        !FieldsProvider
                            .getInstance()
                            .isContainsField(PackOperation.getModel(), "qty_done") &&
                        !operation.isPicked
                ) {
                    0.0f
                } else {
                    operation.doneQTY
                }

            val productQtyDone = ValueHelper.floatToString(doneQty)
            val productQtyTodo = ValueHelper.floatToString(operation.productQTY)
            productQty.text = root.context.getString(R.string.format_done_todo, productQtyDone, productQtyTodo)

            val stateColor =
                if (operation.productQTY == doneQty) {
                    R.drawable.packing_line_fill
                } else if (doneQty == 0f) {
                    R.color.dark_blue_40
                } else if (operation.productQTY < operation.doneQTY) {
                    R.color.dark_red
                } else {
                    R.drawable.packing_line_default
                }
            stateView.setBackgroundResource(stateColor)

            // On the focused row, blue_50 replaces the quantity colour set just above. Its putaway
            // locations are listed one per line with null entries dropped, and a missing or empty
            // list shows not_found_putaway_location. Other rows hide the field so a recycled
            // holder does not keep it.
            if (lastScannedOperationId == operation.id) {
                stateView.setBackgroundResource(R.color.blue_50)
                val putawayLocations = operation.locations?.filterNotNull()?.joinToString("\n")
                if (!putawayLocations.isNullOrEmpty()) {
                    binding.putawayLocation.text = putawayLocations
                } else {
                    binding.putawayLocation.setText(R.string.not_found_putaway_location)
                }
                binding.putawayLocation.isVisible = true
            } else {
                binding.putawayLocation.isVisible = false
            }

            // Both listeners are replaced on every bind so they capture the operation now shown,
            // not one bound earlier to this holder.
            root.setOnClickListener {
                listener.onClick(operation)
            }

            btnChangeLocation.setOnClickListener {
                listener.onClickLocation(operation)
            }
        }

        private fun setErpIdPair(
            textView: TextView,
            pair: ErpIdPair?,
        ) {
            val value = pair?.value
            if (!value.isNullOrEmpty()) {
                textView.text = value
                textView.isVisible = true
            } else {
                textView.isVisible = false
            }
        }
    }

    /**
     * Runs on the main looper. handleMessage notifies the listener once and then sets it to null,
     * which stops onViewAttachedToWindow from scheduling further messages.
     */
    private val viewAttachedHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                attachedToWindowListener?.onAttached()
                attachedToWindowListener = null
            }
        }

    fun getFocusOperation(): PackOperation? = lastScannedOperation

    /**
     * indexOf compares with equals, so a null operation or one that is not in the list (index -1)
     * changes neither the focus nor the order. A found operation trades places with position 0:
     * for [A, B, C], focusing C gives [C, B, A]. notifyDataSetChanged rebinds all rows because
     * both the order and the highlight change.
     */
    fun setFocusOperation(operation: PackOperation?) {
        val operationIndex = packOperations.indexOf(operation)
        if (operationIndex >= 0) {
            lastScannedOperation = operation
            Collections.swap(packOperations, operationIndex, 0)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears only the highlight; the order left by earlier swaps stays as it is.
     */
    fun resetFocusOperation() {
        lastScannedOperation = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder = ViewHolder.create(parent, listener, timeZone)

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // getOrNull skips positions past the end of the list, leaving that holder unbound.
        packOperations.getOrNull(position)?.let {
            holder.bind(it, lastScannedOperation?.id)
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        if (attachedToWindowListener != null) {
            // debounce: only the last attach event within the delay notifies the listener
            viewAttachedHandler.removeMessages(1)
            // Both calls use message code 1. Each attach within 200 ms replaces the pending
            // message, so the listener fires 200 ms after the last attach of a burst.
            viewAttachedHandler.sendEmptyMessageDelayed(1, 200)
        }
    }

    override fun getItemCount(): Int = packOperations.size

    fun interface AttachedToWindowListener {
        fun onAttached()
    }
}
