package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ReturnButtonLayoutBinding
import com.bririzo.merp.util.ValueHelper

class StockReturnPickingLineAdapter(
    val onClick: (ReturnPickingLine, Int) -> Unit,
) :  ListAdapter<ReturnPickingLine, StockReturnPickingLineAdapter.ViewHolder>(Diff()) {


    /**
     * Listeners are set once per holder and resolve bindingAdapterPosition when clicked, so they
     * act on the line the holder currently shows and skip clicks while it has no position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ReturnButtonLayoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        val viewHolder = ViewHolder(binding)

        binding.deleteBtn.setOnClickListener {
            val adapterPosition = viewHolder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                removeAt(adapterPosition)
            }
        }

        binding.root.setOnClickListener {
            val adapterPosition = viewHolder.bindingAdapterPosition
            if (adapterPosition != RecyclerView.NO_POSITION) {
                onClick(getItem(adapterPosition), adapterPosition )
            }
        }

        return viewHolder
    }


    override fun onBindViewHolder(
        holder: StockReturnPickingLineAdapter.ViewHolder,
        position: Int
    ) {

        val returnItem = getItem(position)
        val todoQuantity = ValueHelper.getStringBeautyFormat(returnItem.todoQuantity)
        val doneQuantity = ValueHelper.getStringBeautyFormat(returnItem.doneQuantity)
        val binding = holder.binding
        binding.returnProductName.text = returnItem.name

        binding.quantity.text = binding.root.context.getString(
            R.string.format_done_todo,
            doneQuantity,
            todoQuantity
        )

        val stateView = holder.binding.stateView

        bindStateView(
            stateView,
            returnItem.doneQuantity,
            returnItem.todoQuantity,
        )
    }


    /**
     * Rows count as the same item when productId matches. Content is compared with
     * ReturnPickingLine's equals, so a copy with a new doneQuantity rebinds only that row.
     */
    class Diff : DiffUtil.ItemCallback<ReturnPickingLine>() {

        override fun areItemsTheSame(
            oldItem: ReturnPickingLine, newItem: ReturnPickingLine
        ): Boolean {
            return oldItem.productId == newItem.productId
        }

        override fun areContentsTheSame(
            oldItem: ReturnPickingLine, newItem: ReturnPickingLine
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * The line at position is replaced by a copy of returnItem with doneQuantity set to quantity,
     * not increased by it. With NO_POSITION the list is resubmitted unchanged.
     */
    fun incrementLine(returnItem: ReturnPickingLine, position: Int, quantity: Float){
        val list = currentList.toMutableList()
        if(position != RecyclerView.NO_POSITION){
            list[position] = returnItem.copy(doneQuantity = quantity)
        }
        submitList(list)
    }

    inner class ViewHolder(
        val binding: ReturnButtonLayoutBinding
    ) : RecyclerView.ViewHolder(binding.root)


    private fun bindStateView(stateView: View, doneQty: Float, todoQty: Float) {
        val color = when {
            doneQty == 0f -> R.color.state_default
            doneQty == todoQty -> R.color.state_done
            else -> R.color.state_in_progress
        }
        stateView.setBackgroundResource(color)
    }

    /**
     * onClick is not told about the removal, and the position must be valid in currentList.
     */
    private fun removeAt(position: Int) {
        val list = currentList.toMutableList()
        list.removeAt(position)
        submitList(list)
    }

}
