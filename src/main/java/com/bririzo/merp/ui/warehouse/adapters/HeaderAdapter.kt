/*
 * Renders settings headers as one joined card stack. Each row reuses its inflated binding through
 * the view tag and shows only the header title. Its position picks the background and margins: the
 * first row gets rounded top corners, the last rounded bottom corners, and the rest square edges.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.bririzo.merp.R
import com.bririzo.merp.databinding.PreferenceHeaderItemBinding
import com.bririzo.merp.ui.warehouse.SettingsZoneActivity

class HeaderAdapter(context: Context, objects: List<SettingsZoneActivity.Header?>) : ArrayAdapter<SettingsZoneActivity.Header>(context, 0, objects) {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: PreferenceHeaderItemBinding
        // On first use of this row view, inflate the binding and keep it in the tag so recycled
        // views skip inflation.
        if (convertView == null) {
            holder = PreferenceHeaderItemBinding.inflate(mInflater, parent, false)
            convertView = holder.root
            convertView.setTag(holder)
        } else {
            // view already defined, retrieve view holder
            holder = convertView.tag as PreferenceHeaderItemBinding
        }
        val header = getItem(position)
        holder.textViewTitle.setText(header?.title)
        holder.textViewSummary.visibility = View.GONE
        val card = holder.itemCard
        val params = card.layoutParams as ViewGroup.MarginLayoutParams
        // With a single item, position 0 wins, so that row gets only the top-rounded style; margin
        // values are in pixels.
        if (position == 0) {
            card.setBackgroundResource(R.drawable.card_top_radius)
            params.setMargins(4, 12, 4, 0)
        } else if (position == count - 1) {
            card.setBackgroundResource(R.drawable.card_bottom_radius)
            params.setMargins(4, 1, 4, 12)
        } else {
            card.setBackgroundResource(R.drawable.card_without_radius)
            params.setMargins(4, 1, 4, 0)
        }
        // Needed so margins changed on a recycled view take effect.
        card.requestLayout()
        return convertView
    }
}
