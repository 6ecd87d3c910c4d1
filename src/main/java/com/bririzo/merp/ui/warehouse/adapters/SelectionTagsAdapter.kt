/*
 * Shows selectable search tags as filter buttons, drawing each one checked or unchecked and
 * reporting taps through ItemClickListener. Being a ListAdapter, it takes new tag lists through
 * submitList and uses TagDataDiffCallback to decide which rows to rebind. The adapter never
 * changes isChecked itself; a tap only passes the tag's searchData to the listener. The checked
 * look therefore changes only when a new list is submitted.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.framents.SelectionSearchFragment
import com.bririzo.merp.ui.warehouse.views.FilterButtonView

class SelectionTagsAdapter(
    private val listener: ItemClickListener
) : ListAdapter<SelectionSearchFragment.TagData, SelectionTagsAdapter.ViewHolder>(TagDataDiffCallback()) {

    class ViewHolder private constructor(
        view: View,
        private val listener: ItemClickListener
    ) : RecyclerView.ViewHolder(view) {

        private val itemName: TextView = itemView.findViewById(R.id.item_name)
        private val filterButton: FilterButtonView = itemView.findViewById(R.id.filter_button)

        fun bind(tagData: SelectionSearchFragment.TagData) {
            // tagResId is a string resource id, so the label follows the device language.
            itemName.setText(tagData.searchData.tagResId)

            // Background and text color are both chosen on every bind, so a recycled holder never
            // keeps the previous tag's checked look.
            filterButton.setBackgroundResource(
                if (tagData.isChecked) {
                    R.drawable.bg_filter_button_checked
                } else {
                    R.drawable.bg_filter_button
                }
            )

            itemName.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (tagData.isChecked) R.color.white else R.color.black
                )
            )

            // The click hands over searchData from this bind, not the whole TagData, so the
            // receiver does not learn the current checked flag from the tap.
            filterButton.setOnClickListener {
                listener.onItemClicked(tagData.searchData)
            }
        }

        companion object {

            fun create(parent: ViewGroup, listener: ItemClickListener): ViewHolder {
                return ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_tag_data, parent, false),
                    listener
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    class TagDataDiffCallback : DiffUtil.ItemCallback<SelectionSearchFragment.TagData>() {
        override fun areItemsTheSame(oldItem: SelectionSearchFragment.TagData, newItem: SelectionSearchFragment.TagData): Boolean {
            // Identity is the tag resource id alone, so two entries with the same id are treated
            // as one item when lists are diffed.
            return oldItem.searchData.tagResId == newItem.searchData.tagResId
        }

        override fun areContentsTheSame(oldItem: SelectionSearchFragment.TagData, newItem: SelectionSearchFragment.TagData): Boolean {
            // Contents match only when the id and checked flag match; any other difference in
            // TagData or SearchData does not trigger a rebind.
            return oldItem.searchData.tagResId == newItem.searchData.tagResId &&
                    oldItem.isChecked == newItem.isChecked
        }
    }

    interface ItemClickListener {
        fun onItemClicked(searchData: SelectionSearchFragment.SearchData)
    }
}
