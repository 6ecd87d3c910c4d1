/*
 * Lists the products in a pack, one PackOperation per row, showing the product name, a quantity
 * and the unit. The isNotProcessed flag is fixed at construction and copied into every holder; it
 * chooses between the planned and the done quantity. The list is updated through ListAdapter, and
 * PackOperationsItemCallback decides which rows are moved or redrawn.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ProductInPackItemBinding
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.util.setOnSafeClickListener
import com.bririzo.merp.util.ValueHelper

class ProductsInPackAdapter(
    private val isNotProcessed: Boolean,
    private val listener: View.OnClickListener
) : ListAdapter<PackOperation, ProductsInPackAdapter.ViewHolder>(PackOperationsItemCallback) {

    class ViewHolder private constructor(
        private val binding: ProductInPackItemBinding,
        private val isNotProcessed: Boolean,
        listener: View.OnClickListener
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The listener is attached once per holder, not on every bind. It receives the row view,
         * not the PackOperation.
         */
        init {
            binding.root.setOnSafeClickListener(listener)
        }

        fun bind(packOperation: PackOperation) {
            // Example: with a planned quantity of 5 and a done quantity of 2, an unprocessed pack
            // shows 5 and a processed one shows 2.
            val quantity = if (isNotProcessed) {
                packOperation.productUomQTY
            } else {
                packOperation.doneQTY
            }
            binding.tvText.text = packOperation.product?.value ?: ""
            binding.tvQnty.text = ValueHelper.floatToString(quantity)
            binding.tvUnitsOfMeasure.text = packOperation.productUOM?.value ?: ""
        }

        companion object {
            fun create(parent: ViewGroup, isNotProcessed: Boolean, listener: View.OnClickListener): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return ViewHolder(
                    ProductInPackItemBinding.inflate(inflater, parent, false),
                    isNotProcessed,
                    listener
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, isNotProcessed, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    interface Listener {
        fun onItemClick(item: PackOperation)
    }

    private object PackOperationsItemCallback : DiffUtil.ItemCallback<PackOperation>() {
        /**
         * Rows are matched by id, so an operation whose fields change keeps its position and is
         * redrawn in place.
         */
        override fun areItemsTheSame(oldItem: PackOperation, newItem: PackOperation): Boolean =
            oldItem.id == newItem.id

        /**
         * Only the four shown fields are compared, so a change to any other field, such as status,
         * does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: PackOperation, newItem: PackOperation): Boolean =
            oldItem.product?.value == newItem.product?.value &&
                    oldItem.productUomQTY == newItem.productUomQTY &&
                    oldItem.doneQTY == newItem.doneQTY &&
                    oldItem.productUOM?.value == newItem.productUOM?.value

    }
}
