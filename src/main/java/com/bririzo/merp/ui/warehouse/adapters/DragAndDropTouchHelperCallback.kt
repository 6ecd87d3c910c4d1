/*
 * ItemTouchHelper callback whose getMovementFlags decides which rows can be picked up. onMove
 * passes each from/to position pair to the adapter given in the constructor, which is left to
 * reorder its data and notify the list. The swipe callbacks do nothing.
 */
package com.bririzo.merp.ui.warehouse.adapters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag in every direction for holders that are MovableVH and movable; each step is
 * handed to the adapter. Swiping is off.
 */
class DragAndDropTouchHelperCallback(
    private val adapter: ItemTouchHelperAdapter
) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int)
    }

    interface MovableVH {
        val isMovable: Boolean
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Flags of 0 keep the row fixed. It can still be a drop target, because onMove accepts any
        // target holder.
        if (viewHolder !is MovableVH || !viewHolder.isMovable) return 0
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Returning true tells ItemTouchHelper that the move happened, so it calls onMove again
        // for each further neighbour as the drag continues.
        adapter.onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isItemViewSwipeEnabled(): Boolean = false
}
