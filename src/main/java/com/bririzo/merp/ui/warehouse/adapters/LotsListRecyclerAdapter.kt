/*
 * Lists the lot lines of one pack operation as cards. The user can edit a line's quantity in a
 * dialog, hide or drop lines, and delete a lot on the server. The shared items list is changed in
 * place by addItem, editItem, updateItem, removeItem, getConfirmedLot and the server callback in
 * removeLot. Each change except the one in getConfirmedLot is followed by a notify call, so
 * onBindViewHolder redraws from the list. Status 2 rows collapse to zero size, and isConfirmState
 * chooses between ascending numbering with lot ids and descending numbering with typed lot names.
 * collectedAmount sets the upper limit the edit dialog accepts.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.util.ValueHelper

class LotsListRecyclerAdapter(
    private val context: Context,
    val items: MutableList<StockPackOperationLot>,
    private var isConfirmState: Boolean,
    private val mPackOperation: PackOperation
) : RecyclerView.Adapter<LotsListRecyclerAdapter.ViewHolder>() {
    /**
     * This tolerance is added to the dialog's upper limit so that float rounding does not reject a
     * quantity exactly equal to the remaining amount.
     */
    private val eps = 0.000001f

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val lotCount: TextView = itemView.findViewById(R.id.qty_count_text_view)
        val lotName: TextView = itemView.findViewById(R.id.lot_name_text_view)
        val lotNumber: TextView = itemView.findViewById(R.id.lot_number_text_view)
        val lotDate: TextView = itemView.findViewById(R.id.lot_date_text_view)
        val deleteButton: Button = itemView.findViewById(R.id.btn_delete)
        private val unlinkButton: Button = itemView.findViewById(R.id.btn_unlink)
        val mBackground: LinearLayout = itemView.findViewById(R.id.background_view)
        val dateLayout: LinearLayout = itemView.findViewById(R.id.date_layout)

        /**
         * The handlers read adapterPosition when tapped, so they act on the row the holder
         * currently shows. The unlink handler ignores taps while the position is NO_POSITION.
         */
        init {
            deleteButton.setOnClickListener { deleteLotDialog(adapterPosition) }
            unlinkButton.setOnClickListener { if (adapterPosition != RecyclerView.NO_POSITION) removeItem(adapterPosition) }
            itemView.setOnClickListener { clickAction(adapterPosition) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_lot_recycler_card, parent, false)
        return ViewHolder(v)
    }

    fun addItem(item: StockPackOperationLot, position: Int) {
        // Adding a line leaves confirm mode, which switches to descending numbering. A full
        // refresh is needed because the insert shifts every row's number (items.size - position).
        this.isConfirmState = false
        items.add(position, item)
        notifyDataSetChanged()
    }

    fun editItem(position: Int, name: String?, qty: String) {
        // qty must parse as a float, or toFloat throws NumberFormatException. The dialog in this
        // class only calls this after toFloatOrNull has succeeded.
        items[position].put("qty", qty.toFloat())
        items[position].put("lot_name", name)
        notifyItemChanged(position)
    }

    // Status 0 and 3 are marked as 2 (hidden) with zero quantity; status 1 and 4 are dropped from the list
    private fun removeItem(position: Int) {
        // Statuses other than 0, 1, 3 and 4 leave the line unchanged. Dropping a line leaves
        // confirm mode. A full refresh is needed because numbering shifts and hidden rows collapse
        // in onBindViewHolder.
        when (items[position].status) {
            0 -> {
                items[position].status = 2
                items[position].put("qty", 0)
            }
            1 -> {
                items.removeAt(position)
                isConfirmState = false
            }
            3 -> {
                items[position].status = 2
                items[position].put("qty", 0)
            }
            4 -> {
                items.removeAt(position)
                isConfirmState = false
            }
        }
        notifyDataSetChanged()
    }

    private fun removeLot(position: Int) {
        val lot = items[position]
        ErpService.getInstance().dataService.unlinkModel(
            lot.id,
            StockProductionLot.getModel(),
            object : JsonResponseHandler<ErpBooleanResponse>() {
                override fun onSuccess(response: ErpBooleanResponse) {
                    // The lot is found again by identity because the list may have changed while
                    // the request was pending. If the lot is already gone, nothing happens.
                    val index = items.indexOfFirst { it === lot }
                    if (index < 0) return
                    items.removeAt(index)
                    notifyItemRemoved(index)
                }
            })
    }

    private fun clickAction(adapterPosition: Int) {
        val lotDialogBuilder = AlertDialog.Builder(context)
        val lotView =
            LayoutInflater.from(context).inflate(R.layout.new_lot_dialog, null)
        lotDialogBuilder.setView(lotView)
        val lotLine = items[adapterPosition]
        val lotName = lotLine.getLotId().value
        val qty = lotLine.getQTYDone().toString()
        val lotQty = lotLine.getQTYTodo().toString()
        val lotNameTextView =
            lotView.findViewById<EditText>(R.id.lot_name_text_view)
        if (lotName != null) lotNameTextView.setText(lotName)
        val lotQtyTextView =
            lotView.findViewById<EditText>(R.id.lot_quantity_text_view)
        if (qty != null) {
            if (lotLine.getQTYTodo() > 0) lotQtyTextView.setText(lotQty) else lotQtyTextView.setText(qty)
        }

        // When a lot name exists, the quantity is selected and focused so typing replaces it. The
        // name field is disabled, so only the quantity can be changed.
        if (lotName != null) {
            lotQtyTextView.selectAll()
            lotQtyTextView.requestFocus()
        }
        lotNameTextView.isEnabled = false

        lotDialogBuilder.setTitle(context.getString(R.string.update_lot_data))
        lotDialogBuilder.setPositiveButton(R.string.ok) { dialog, whichButton ->
            val qtyToCompare = lotQtyTextView.text.toString().toFloatOrNull() ?: return@setPositiveButton
            // The quantity must be positive and no more than the operation's product quantity
            // minus what all lines have collected, with this line's own done amount added back.
            // Example: productQTY 10, collectedAmount 7, this line at 3 gives a limit of 10 - 7 +
            // 3 = 6 (plus eps). So 6 is saved, while 6.5 closes the dialog without a change.
            if (lotNameTextView.text != null && qty != null &&
                (qtyToCompare > 0) && qtyToCompare <= mPackOperation.productQTY - collectedAmount + lotLine.getQTYDone() + eps
            ) {
                editItem(adapterPosition, lotNameTextView.text.toString(), lotQtyTextView.text.toString())
            }
        }
        lotDialogBuilder.setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        // The dialog can be closed only through its buttons, not by the back key or by tapping
        // outside.
        lotDialogBuilder.setCancelable(false)
        val lotDialog = lotDialogBuilder.create()
        lotDialog.setCanceledOnTouchOutside(false)
        DialogUtil.showDialog(lotDialog)
    }

    private fun deleteLotDialog(adapterPosition: Int) {
        // The server delete runs only after the user confirms. The row leaves the list later, in
        // removeLot's success callback.
        DialogUtil.confirmDialog(context)
            .setTitle(R.string.name)
            .setMessage(R.string.message_remove_lot)
            .setOkAction(R.string.delete, Runnable { removeLot(adapterPosition) })
            .show()
    }

    /**
     * This sets the quantity directly, without the range check the edit dialog applies.
     */
    fun updateItem(position: Int, qty: Float) {
        items[position].put("qty", qty)
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lotLine = items[position]
        // Hidden rows get zero-size layout params instead of being removed, so positions still
        // match items. A recycled holder that was hidden gets full-size params back when it shows
        // a visible line.
        if (items[position].status == 2) {
            holder.view.visibility = View.GONE
            holder.view.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else if (holder.view.visibility == View.GONE) {
            holder.view.visibility = View.VISIBLE
            holder.view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        val lotName = holder.lotName
        val qty = holder.lotCount
        val number = holder.lotNumber

        // Confirm mode numbers rows from the top and shows the lot id. Otherwise numbering counts
        // down: with 3 items, position 0 shows LOT #3.
        if (isConfirmState) {
            number.text = "LOT #" + (position + 1)
            lotName.text = lotLine.getLotId().value.toString()
            qty.text = lotLine.getQTYDone().toString() + " / " + lotLine.getQTYTodo()
        } else {
            if (lotLine.getQTYTodo() > 0) {
                qty.text = lotLine.getQTYDone().toString() + " / " + lotLine.getQTYTodo()
            } else {
                qty.text = lotLine.getQTYDone().toString()
            }
            number.text = "LOT #" + (items.size - position)
            lotName.text = lotLine.lotName.toString()
            // The typed lot name is preferred. When it is empty, the lot id's value is shown
            // instead.
            if (ValueHelper.isEmpty(lotLine.lotName)) {
                lotName.text = lotLine.getLotId().value.toString()
            }
        }

        // The best-before date is translated with the session time zone. The date row is hidden
        // when there is no date.
        if (lotLine.bestBeforeDate != null) {
            holder.dateLayout.visibility = View.VISIBLE
            val date = ValueHelper.applyDateTimeTranslation(
                context,
                lotLine.bestBeforeDate,
                ErpFieldType.DATE_TIME,
                ErpService.getInstance().session.timeZone
            )
            holder.lotDate.text = date.toString()
        } else {
            holder.dateLayout.visibility = View.GONE
        }

        val mBackground = holder.mBackground
        val deleteButton = holder.deleteButton
        // Lines with a done quantity are green and the rest yellow. The delete button appears only
        // for status 4 lines that have a done quantity.
        if (lotLine.getQTYDone() > 0) {
            if (items[position].status == 4) {
                deleteButton.visibility = View.VISIBLE
            } else {
                deleteButton.visibility = View.GONE
            }
            mBackground.setBackgroundColor(context.resources.getColor(R.color.lot_confirmed_green))
        } else {
            deleteButton.visibility = View.GONE
            mBackground.setBackgroundColor(context.resources.getColor(R.color.yellow))
        }
    }

    /**
     * Returns every line, hidden ones included. Status 0 lines with zero done quantity are marked
     * 2 in place, so the adapter's own objects change as well.
     */
    fun getConfirmedLot(): List<StockPackOperationLot> {
        val result: MutableList<StockPackOperationLot> = ArrayList()
        for (lot in items) {
            if (lot.status == 0 && lot.getQTYDone() == 0f)
                lot.status = 2
            result.add(lot)
        }
        return result
    }

    /**
     * Recomputed on every read by summing getQTYDone over all lines, hidden ones included.
     */
    val collectedAmount: Float
        get() {
            var collected = 0f
            for (lot in items) {
                collected += lot.getQTYDone()
            }
            return collected
        }

    override fun getItemCount(): Int {
        return items.size
    }
}
