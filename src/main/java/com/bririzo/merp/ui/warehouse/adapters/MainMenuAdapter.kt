/*
 * Shows the warehouse home menu as a RecyclerView list of section headers and grid buttons, and
 * lets the user reorder the buttons by drag and drop. getItemViewType picks the header layout for
 * title and version-label entries and the button layout for every other entry, and
 * onCreateViewHolder and onBindViewHolder follow that choice. The drag callback calls onItemMove,
 * which reorders the shared mData list in place, saves the new order through ErpPreference and
 * then notifies the view. Button clicks look up their entry by the current adapter position, so
 * they stay correct after a move.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.GridItemLayoutBinding
import com.bririzo.merp.databinding.HomeMenuTitleItemBinding
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.ui.warehouse.util.SafeClickListener
import com.bririzo.merp.util.ErpPreference
import java.util.Collections

class MainMenuAdapter(private val context: Context, private var mData: List<WarehouseHomeActivity.HomeMenuItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), DragAndDropTouchHelperCallback.ItemTouchHelperAdapter {

    companion object {
        private const val TYPE_HEAD = 1
        private const val TYPE_MOVE = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_HEAD -> {
                val binding = HomeMenuTitleItemBinding.inflate(layoutInflater, parent, false)
                ViewHolderTitle(binding)
            }
            else -> {
                val binding = GridItemLayoutBinding.inflate(layoutInflater, parent, false)
                ViewHolderItem(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val menuItem = mData[position]
        if (holder is ViewHolderItem) {
            holder.binding.menuBtnText.setText(menuItem.resId)
            holder.binding.ivIcon.setImageResource(menuItem.itemIconResId)
        } else if (holder is ViewHolderTitle) {
            // Title rows set VISIBLE explicitly because a recycled header view may have been
            // hidden earlier by a version-label entry.
            if (menuItem.isTitle) {
                holder.binding.menuTitle.setText(menuItem.resId)
                holder.binding.menuTitle.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconResId, 0, 0, 0)
                holder.binding.menuTitle.setVisibility(View.VISIBLE)
            } else if (menuItem.isVersionLabel) {
                holder.binding.menuTitle.setVisibility(View.GONE)
            }

        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (mData[position].isTitle || mData[position].isVersionLabel) TYPE_HEAD else TYPE_MOVE
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Moves whose target is position 0, or at or past bottomBorder, are refused, and nothing is
     * saved or notified for them. Otherwise the item travels one step at a time by adjacent swaps:
     * moving from 1 to 3 swaps (1,2) and then (2,3), and the items in between keep their relative
     * order.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        val borderPosition = bottomBorder
        if (toPosition >= borderPosition || toPosition == 0) return
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(mData, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(mData, i, i - 1)
            }
        }
        // Each accepted call saves the whole list before notifying the view, so every step of a
        // drag is written.
        ErpPreference.saveMainMenu(context, mData)
        notifyItemMoved(fromPosition, toPosition)
    }

    // Index of the last item that has an icon; items can't be moved below it.
    private val bottomBorder: Int
        get() {
            for (i in mData.indices.reversed()) {
                if (mData[i].iconResId != 0) {
                    return i
                }
            }
            // When no entry has an icon this gives 0, and onItemMove then rejects every target.
            return 0
        }

    inner class ViewHolderItem(val binding: GridItemLayoutBinding) :
        RecyclerView.ViewHolder(binding.root), DragAndDropTouchHelperCallback.MovableVH {
        init {
            itemView.setOnClickListener(SafeClickListener {
                // The position is read at click time rather than at bind time, so after drags it
                // still maps to the entry that now sits in this row.
                val position: Int = bindingAdapterPosition
                mData[position].listener.run()
            })
        }
        /**
         * The drag-and-drop callback reads this through the MovableVH interface, and the value
         * comes from the entry at the holder's current position.
         */
        override val isMovable: Boolean
            get() = mData[bindingAdapterPosition].isMovable
    }

    class ViewHolderTitle(val binding: HomeMenuTitleItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
