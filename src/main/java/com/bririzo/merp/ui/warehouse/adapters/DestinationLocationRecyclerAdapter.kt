/*
 * Shows pack operations in a dialog list, one row per operation with product, optional lot,
 * destination location and formatted quantity. The inner holder reads the adapter's current list
 * by position, so a list replaced by setData takes effect on the next bind.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.DestLocationDialogItemBinding
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.util.ValueHelper

class DestinationLocationRecyclerAdapter(private var items: List<PackOperation>) :
    RecyclerView.Adapter<DestinationLocationRecyclerAdapter.DestLocationVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestLocationVH {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DestLocationDialogItemBinding.inflate(inflater, parent, false)
        return DestLocationVH(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DestLocationVH, position: Int) {
        holder.onBind(position)
    }

    /**
     * Replaces the whole list and redraws every row, since no per-item change is computed.
     */
    fun setData(items: List<PackOperation>) {
        this.items = items
        notifyDataSetChanged()
    }

    inner class DestLocationVH(private val binding: DestLocationDialogItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * As an inner class the holder indexes the adapter's items directly, so position must lie
         * within the list bound at call time.
         */
        fun onBind(position: Int) {
            val item = items[position]
            binding.tvProduct.text = item.product.value

            // The lot row is hidden when the lot is empty and set visible again otherwise, so a
            // recycled row shows it when needed.
            if (!ValueHelper.isEmpty(item.lot)) {
                binding.tvLot.text = item.lot.value
                binding.tvLot.visibility = View.VISIBLE
            } else {
                binding.tvLot.visibility = View.GONE
            }

            binding.destLocation.text = item.destination.value

            binding.tvQuantity.text = ValueHelper.getStringBeautyFormat(item.productQTY)
        }
    }
}
