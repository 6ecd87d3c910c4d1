/*
 * Binds each ERP record to one time-tracking row. The record is wrapped as
 * MrpWorkcenterProductivity, and its user, start, end and duration fill four text views that are
 * found once for each inflated row. Both date-times are translated with the ErpService session
 * time zone, and a null translation shows as an empty string.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.MrpWorkcenterProductivity
import com.bririzo.merp.util.ValueHelper

class WorkOrderTimeTrackingRecyclerAdapter(
    private var mItems: List<ErpRecord>
) : RecyclerView.Adapter<WorkOrderTimeTrackingRecyclerAdapter.ViewHolderTime>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderTime {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time_tracking, parent, false)
        return ViewHolderTime(view)
    }

    override fun onBindViewHolder(holder: ViewHolderTime, position: Int) {
        val item = mItems[position]
        // A new wrapper is built on every bind, so nothing carries over from one row to the next.
        val record = MrpWorkcenterProductivity(item)

        holder.mUser.text = record.userId.value

        holder.mStartDate.text = ValueHelper.applyDateTimeTranslation(
            holder.itemView.context,
            record.dateStart,
            ErpFieldType.DATE_TIME,
            ErpService.getInstance().session.timeZone
        )?.toString() ?: ""

        holder.mEndDate.text = ValueHelper.applyDateTimeTranslation(
            holder.itemView.context,
            record.dateEndDate,
            ErpFieldType.DATE_TIME,
            ErpService.getInstance().session.timeZone
        )?.toString() ?: ""

        // The duration is formatted by ValueHelper.floatTimeValue rather than shown as the raw
        // value.
        holder.mDuration.text = ValueHelper.floatTimeValue(record.duration)
    }

    override fun getItemCount(): Int = mItems.size

    /**
     * The id is the position itself, so the item at position 4 has id 4 whichever record it holds.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The views are looked up once, when the holder is created, so each bind only sets text.
     */
    class ViewHolderTime(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val mUser: TextView = convertView.findViewById(R.id.user_text_view)
        val mStartDate: TextView = convertView.findViewById(R.id.start_date_text_view)
        val mEndDate: TextView = convertView.findViewById(R.id.end_date_text_view)
        val mDuration: TextView = convertView.findViewById(R.id.duration_text_view)
    }
}
