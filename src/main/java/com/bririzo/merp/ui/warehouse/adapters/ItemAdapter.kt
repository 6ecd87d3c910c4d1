/*
 * Shows a list of strings as rows inflated from BottomSheetItemBinding and passes the position of
 * a tapped row to the listener lambda.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.BottomSheetItemBinding

internal class ItemAdapter(private val items: List<String>, private val listener: (Int)-> Unit) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: BottomSheetItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                // The position is read when the row is tapped, not when it is bound, so a recycled
                // holder reports the row it shows at that moment.
                listener(bindingAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = BottomSheetItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.textView.text = items[position]
    }

    override fun getItemCount() = items.size
}
