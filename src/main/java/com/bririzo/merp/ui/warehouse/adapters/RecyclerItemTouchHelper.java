/*
 * Turns swipe gestures on a RecyclerView into listener calls that carry the swipe direction and
 * the row's adapter position. Dragging is never accepted, because onMove always returns false.
 * Each holder that extends SwipeViewHolder decides for its own row whether it may be swiped, and
 * other holders use the directions given to the constructor.
 */
package com.bririzo.merp.ui.warehouse.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback that reports a swiped row to its listener. Rows whose holder is a SwipeViewHolder
 * that is not swipeable cannot be swiped.
 */
public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Returning 0 directions makes ItemTouchHelper ignore swipes on this row. Holders that are
        // not a SwipeViewHolder fall through to the constructor's swipeDirs.
        if (viewHolder instanceof SwipeViewHolder && !((SwipeViewHolder) viewHolder).isSwipeable()) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION if the row was removed before this
        // callback, and the listener receives that value unchanged.
        listener.onSwiped(direction, viewHolder.getBindingAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(int direction, int position);
    }

    /**
     * A holder that decides whether its row may be swiped.
     */
    public abstract static class SwipeViewHolder extends RecyclerView.ViewHolder {
        public SwipeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract boolean isSwipeable();
    }
}
