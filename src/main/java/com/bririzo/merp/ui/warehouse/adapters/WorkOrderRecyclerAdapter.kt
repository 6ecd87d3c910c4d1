/*
 * Binds a list of manufacturing work orders to item_work_order rows. Each row has action and done
 * buttons, a lot row and a collapsible nested list of time-tracking entries. The adapter holds two
 * lists: the work orders, and the productivity records they refer to. At bind time, the records
 * whose id appears in an order's timeId are collected and given to a new
 * WorkOrderTimeTrackingRecyclerAdapter. The order's state and isUserWorking decide which buttons
 * appear. Taps go through ViewHolderWorkOrder.onClick, which picks the ItemClickListener method by
 * view id and looks up the order at the holder's current position.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity
import com.bririzo.merp.ui.warehouse.model.MrpWorkorder
import com.bririzo.merp.ui.warehouse.util.MrpProductionState
import com.bririzo.merp.util.ValueHelper

/**
 * Adapter for the manufacturing work order recycler list.
 */
class WorkOrderRecyclerAdapter(
    private var mrpWorkorders: List<MrpWorkorder>,
    private var mItems: List<MrpWorkcenterProductivity>,
    private val mListener: ItemClickListener
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * The callbacks for the three row actions. The row's own onClick decides which one a tap
     * reaches.
     */
    interface ItemClickListener {
        fun workOrderAction(workorder: MrpWorkorder)
        fun workOrderDone(workorder: MrpWorkorder)
        fun addLot(workorder: MrpWorkorder)
    }

    /**
     * The class is inner so onClick can read the adapter's mrpWorkorders and mListener.
     */
    inner class ViewHolderWorkOrder(convertView: View) : ViewHolder(convertView),
        View.OnClickListener {
        val mTitle: TextView = convertView.findViewById(R.id.work_order_text_view)
        val mWorkCenter: TextView = convertView.findViewById(R.id.work_center_text_view)
        val mState: TextView = convertView.findViewById(R.id.state_text_view)
        val mLot: TextView = convertView.findViewById(R.id.lot_text_view)
        val mDuration: TextView = convertView.findViewById(R.id.duration_text_view)
        val mTextViewTimeTracking: TextView = convertView.findViewById(R.id.textViewTimeTracking)
        val btnWorkOrderDone: Button = convertView.findViewById(R.id.btnWorkOrderDone)
        val btnWorkOrderAction: Button = convertView.findViewById(R.id.btnWorkOrderAction)
        val mTimeTrackingList: RecyclerView = convertView.findViewById(R.id.timeTrackingRecyclerView)
        val imageHideOpenTime: ImageView = convertView.findViewById(R.id.imageHideOpenTime)
        val mLayoutTimeTracking: RelativeLayout = convertView.findViewById(R.id.layoutTimeTracking)
        val mLotLayout: LinearLayout = convertView.findViewById(R.id.lot_layout)

        /**
         * Listeners are attached once per holder rather than per bind. onClick looks up the order
         * by adapterPosition when the tap happens, so a recycled holder acts on the row it
         * currently shows.
         */
        init {
            mTimeTrackingList.setHasFixedSize(true)
            // onBindViewHolder replaces this listener with its own lambda, so once a row is bound,
            // taps on this image toggle the time list and do not reach onClick.
            imageHideOpenTime.setOnClickListener(this)
            btnWorkOrderDone.setOnClickListener(this)
            btnWorkOrderAction.setOnClickListener(this)
            btnWorkOrderAction.visibility = View.VISIBLE
            mLotLayout.setOnClickListener(this)
            // The root view's id matches none of the branches in onClick, so a tap on the row body
            // calls no callback.
            convertView.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnWorkOrderAction -> {
                    // The action and done callbacks receive a new MrpWorkorder built from the list
                    // entry, while addLot receives the list entry itself.
                    mListener.workOrderAction(MrpWorkorder(mrpWorkorders[adapterPosition]))
                }
                R.id.btnWorkOrderDone -> {
                    mListener.workOrderDone(MrpWorkorder(mrpWorkorders[adapterPosition]))
                }
                R.id.imageHideOpenTime -> {
                    mListener.workOrderDone(MrpWorkorder(mrpWorkorders[adapterPosition]))
                }
                R.id.lot_layout -> {
                    mListener.addLot(mrpWorkorders[adapterPosition])
                }
            }
        }
    }

    //region Override part
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_work_order, parent, false)
        return ViewHolderWorkOrder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = holder as ViewHolderWorkOrder
        // The bind steps read fields from an MrpWorkorder wrapper built around the raw list entry.
        val workorder = MrpWorkorder(mrpWorkorders[position])
        order.mTitle.text = workorder.name
        order.mState.setText(workorder.state.originalResource)
        order.mDuration.text = ValueHelper.floatTimeValue(workorder.duration)
        order.mWorkCenter.text = workorder.workCenterId.value

        // Set button text
        order.btnWorkOrderDone.visibility = View.GONE
        // PROGRESS without the user working shows Continue. READY shows Start. PROGRESS with the
        // user working shows Pause plus Done. Any other state hides both buttons. The Done button
        // stays hidden from the reset above in every case except the working one.
        if (workorder.state === MrpProductionState.PROGRESS && !workorder.isUserWorking()) {
            order.btnWorkOrderAction.setText(R.string.continue_production)
            order.btnWorkOrderAction.visibility = View.VISIBLE
        } else if (workorder.state === MrpProductionState.READY) {
            order.btnWorkOrderAction.visibility = View.VISIBLE
            order.btnWorkOrderAction.setText(R.string.start_working)
        } else if (workorder.state === MrpProductionState.PROGRESS && workorder.isUserWorking()) {
            order.btnWorkOrderAction.setText(R.string.pause_working)
            order.btnWorkOrderAction.visibility = View.VISIBLE
            order.btnWorkOrderDone.visibility = View.VISIBLE
        } else {
            order.btnWorkOrderAction.visibility = View.GONE
            order.btnWorkOrderDone.visibility = View.GONE
        }

        // Add Lot button handling
        order.mLotLayout.visibility = if (workorder.isProductTracking()) View.VISIBLE else View.GONE
        // The lot text is cleared before the optional set, so a recycled row without a final lot
        // does not keep the previous row's lot.
        order.mLot.text = null
        workorder.finalLotId?.let {
            order.mLot.text = it.value
        }

        // A new layout manager is created and attached on every bind.
        val mLayoutManager = LinearLayoutManager(holder.itemView.context)
        order.mTimeTrackingList.layoutManager = mLayoutManager
        val timeIds = workorder.timeId
        val productivityList = ArrayList<MrpWorkcenterProductivity>()
        // The result follows the order of timeIds, and every record in mItems with a matching id
        // is added. For example, timeId [5, 3] with mItems ids [3, 5, 7] gives records [5, 3]. The
        // work grows with timeIds times mItems.
        for (productivityId in timeIds) {
            for (productivity in mItems) {
                if (productivityId == productivity.id) {
                    productivityList.add(productivity)
                }
            }
        }
        // Each tap flips the nested list between VISIBLE and GONE and logs a show or hide
        // analytics event to match.
        order.imageHideOpenTime.setOnClickListener {
            if (order.mTimeTrackingList.visibility == View.VISIBLE) {
                Events.eventManufacturingWorkOrders("hide_time_tracking")
                order.mTimeTrackingList.visibility = View.GONE
            } else {
                Events.eventManufacturingWorkOrders("show_time_tracking")
                order.mTimeTrackingList.visibility = View.VISIBLE
            }
        }
        // The header line appears only when at least one record matched. With two records it shows
        // the time_tracking_count string filled with 2.
        if (productivityList.isNotEmpty()) {
            order.mLayoutTimeTracking.visibility = View.VISIBLE
            order.mTextViewTimeTracking.text = holder.itemView.context
                .getString(R.string.time_tracking_count, productivityList.size)
        } else {
            order.mLayoutTimeTracking.visibility = View.GONE
        }
        // A new nested adapter is attached on every bind, holding this row's matched records.
        val workOrderTimeAdapter = WorkOrderTimeTrackingRecyclerAdapter(productivityList)
        order.mTimeTrackingList.adapter = workOrderTimeAdapter
    }

    override fun getItemCount(): Int {
        return mrpWorkorders.size
    }

    /**
     * Each item's id is simply its position in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    //endregion
}
