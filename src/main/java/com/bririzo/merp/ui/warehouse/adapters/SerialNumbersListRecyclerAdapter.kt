/*
 * Shows a caller-owned, mutable list of lot rows, where each row's numeric status decides whether
 * it is shown, how removal treats it and how the confirm step rewrites it. addItem either revives
 * an existing row whose lot id matches or inserts a new one. The unlink button changes rows
 * locally through removeItem. The delete button opens a confirmation dialog and then asks
 * ErpService to unlink the lot, dropping the row only when that call succeeds. Callers read the
 * same list back through items, getConfirmedLot and getCollectedAmount.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.ErpBooleanResponse
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.model.StockPackOperationLot
import com.bririzo.merp.ui.warehouse.model.StockProductionLot

/**
 * mLotsList is changed in place, so the caller's reference sees every insert, removal and status
 * change. isConfirmState sets the numbering direction and which name is shown first, and
 * removeItem can clear it. An mInputOption of 1 shows the delete button on every row with a
 * positive quantity.
 */
class SerialNumbersListRecyclerAdapter(private val mLotsList: MutableList<StockPackOperationLot>,
                                       private var isConfirmState: Boolean, private val mInputOption: Int) :
    RecyclerView.Adapter<SerialNumbersListRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lot_recycler_card, parent, false)
        return ViewHolder(view)
    }

    /**
     * A match means the item's lot name equals an existing row's lot id value. The first match
     * gets status 0, qty 1 and the new name, and the passed item is discarded. With no match the
     * item gets status 1 and is inserted at position, which must lie in 0..size.
     */
    fun addItem(item: StockPackOperationLot, position: Int) {
        for (data in mLotsList) {
            if (item.getLotName() == data.getLotId().value) {
                data.setStatus(0)
                data.put("qty", 1)
                data.put("lot_name", item.getLotName())
                notifyItemChanged(mLotsList.indexOf(data))
                return
            }
        }
        item.setStatus(1)
        mLotsList.add(position, item)
        notifyDataSetChanged()
    }

    /**
     * The position is fixed when the button is clicked, and removeLot runs only if OK is pressed.
     */
    private fun deleteLotDialog(context: Context, position: Int, name: String) {
        DialogUtil.confirmDialog(context)
            .setTitle(name)
            .setMessage(R.string.message_remove_sn)
            .setOkAction(R.string.delete, Runnable { removeLot(position) })
            .show()
    }

    /**
     * Rows with status 0 or 3 stay in the list as status 2 with qty 0, so binding hides them but
     * getConfirmedLot still returns them. A status 1 row is removed outright and also switches
     * numbering to the non-confirm style. Any other status leaves the data alone, but the adapter
     * still rebinds.
     */
    private fun removeItem(position: Int) {
        when (mLotsList[position].status) {
            0 -> {
                mLotsList[position].status = 2
                mLotsList[position].put("qty", 0)
            }
            1 -> {
                mLotsList.removeAt(position)
                isConfirmState = false
            }
            3 ->  {
                mLotsList[position].setStatus(2)
                mLotsList[position].put("qty", 0)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The row is captured before the asynchronous call. On success it is found again by identity,
     * because positions may have shifted meanwhile, and nothing happens if it is already gone.
     */
    private fun removeLot(position: Int) {
        val lot = mLotsList[position]
        ErpService.getInstance().dataService
            .unlinkModel(lot.getId(), StockProductionLot.getModel(),
                object : JsonResponseHandler<ErpBooleanResponse>() {
                    override fun onSuccess(response: ErpBooleanResponse) {
                        val index = mLotsList.indexOfFirst { it === lot }
                        if (index >= 0) {
                            mLotsList.removeAt(index)
                            notifyItemRemoved(index)
                        }
                    }
                })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val lotItem = mLotsList[position]

        // Hiding alone would leave a gap, so the row is also given zero size. The holder is reused
        // later, so the else branch restores full size.
        if(lotItem.status == 2){
            holder.itemView.visibility = View.GONE
            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
        } else {
            if (holder.itemView.visibility == View.GONE) {
               holder.itemView.visibility = View.VISIBLE
                holder.itemView.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        val mNameNumberTextView = holder.lotName
        val mTitleLotNumberTextView = holder.lotNumber
        // Confirm state counts from the top, so position 0 shows #1. Otherwise it counts down:
        // with 5 rows, position 0 shows #5.
        if (isConfirmState) {
            mTitleLotNumberTextView.text = "S/N #" + (position + 1)
            mNameNumberTextView.text = lotItem.getLotId()?.value ?: lotItem.getLotName()
        } else {
            mTitleLotNumberTextView.text = "S/N #" + (mLotsList.size - position)
            mNameNumberTextView.text =
                if (lotItem.getLotName() != null) lotItem.getLotName() else lotItem.getLotId().value
        }
        holder.lotCount.text = lotItem.getQTYDone().toString()

        // COLOR HANDLING
        val mBackground = holder.mBackground
        val mDeleteButton = holder.deleteButton
        // A positive done quantity turns the row green, and delete shows only when mInputOption is
        // 1 or the status is 4. A zero quantity turns it yellow with no delete button.
        if (lotItem.getQTYDone() > 0) {
            if (mInputOption == 1 || lotItem.status == 4) {
                mDeleteButton.visibility = View.VISIBLE
            } else {
                mDeleteButton.visibility = View.GONE
            }
            mBackground.setBackgroundColor(context.resources.getColor(R.color.lot_confirmed_green))
        } else {
            mDeleteButton.visibility = View.GONE
            mBackground.setBackgroundColor(context.resources.getColor(R.color.yellow))
        }
    }

    /**
     * Returns the live list itself, not a snapshot.
     */
    val items: List<StockPackOperationLot>  get() = mLotsList

    /**
     * Rows with status 0 and a done quantity of 0 are switched to status 2 in place. Every row,
     * hidden ones included, is returned. No notify call is made, so the screen updates only on the
     * next bind.
     */
    fun getConfirmedLot():List<StockPackOperationLot>{
        val list = ArrayList<StockPackOperationLot>()
        for (lot in mLotsList) {
            if(lot.getStatus() == 0 && lot.getQTYDone()==0f){
                lot.setStatus(2)
            }
            list.add(lot)
        }

        return list
    }

    /**
     * Each quantity is truncated before it is added, so 1.5 and 2.7 give 3.
     */
    fun getCollectedAmount(): Int {
        var counter = 0
        for (data in mLotsList) {
            counter += data.getQTYDone().toInt()
        }
        return counter
    }

    override fun getItemCount(): Int {
        return mLotsList.size
    }

    /**
     * Listeners are attached once and read adapterPosition at click time. Unlink ignores clicks
     * while the holder has no position.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lotName: TextView
        val lotNumber: TextView
        val lotCount: TextView
        val deleteButton: Button
        val mBackground: LinearLayout

        init {
            lotName = itemView.findViewById(R.id.lot_name_text_view)
            lotNumber = itemView.findViewById(R.id.lot_number_text_view)
            lotCount = itemView.findViewById(R.id.qty_count_text_view)
            deleteButton = itemView.findViewById(R.id.btn_delete)
            val unLinkButton = itemView.findViewById<Button>(R.id.btn_unlink)
            mBackground = itemView.findViewById(R.id.background_view)
            deleteButton.setOnClickListener {
                val context = itemView.getContext()
                deleteLotDialog(context, adapterPosition, lotName.getText().toString())
            }
            unLinkButton.setOnClickListener(View.OnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) removeItem(adapterPosition)
            })
        }
    }
}
