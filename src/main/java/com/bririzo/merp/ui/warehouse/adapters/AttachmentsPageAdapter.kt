/*
 * Feeds a pager of two fixed pages, log notes at position 0 and attachments at position 1, each
 * holding a list driven by an adapter passed in from outside. The view type is the position
 * itself, so each page has its own holder type. The attachment page chooses between the photo grid
 * and an empty message from the photo adapter's item count at bind time.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.AttachmentPageBinding
import com.bririzo.merp.databinding.LogNotePageBinding

/**
 * A two-page adapter showing log notes on the first page and attachments on the second
 */
class AttachmentsPageAdapter(
    private val photoAdapter: PhotoGridRecyclerAdapter,
    private val logNoteAdapter: LogNoteAdapter,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both page layouts are inflated on every call, but only the one that matches viewType is
        // returned.
        val binding = AttachmentPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val logNotesbinding = LogNotePageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // View type 0 is the first page, as getItemViewType returns the position.
        return if (viewType == 0) {
            LogNotePage(logNotesbinding)
        } else {
            AttachmentPage(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LogNotePage) holder.onBind()
        else if (holder is AttachmentPage) holder.onBind()
    }

    override fun getItemCount(): Int {
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        // Using the position as the view type keeps the two pages from sharing a recycled holder.
        return position
    }

    /**
     * Attachments viewholder which shows the photo grid or an empty message
     */
    inner class AttachmentPage(private val viewbinding: AttachmentPageBinding) :
        RecyclerView.ViewHolder(viewbinding.root) {

        fun onBind() {
            with(viewbinding) {
                rvAttachmentList.adapter = photoAdapter
                // This visibility is set only on bind, so a photo adapter that fills later leaves
                // the empty message shown until the page is bound again.
                rvAttachmentList.visibility = if (photoAdapter.itemCount == 0) View.GONE else View.VISIBLE
                tvNoAttachments.visibility = if (photoAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * log notes viewholder which will show log records in the list
     */
    inner class LogNotePage(private val viewBinding: LogNotePageBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        fun onBind() {
            viewBinding.list.adapter = logNoteAdapter
        }
    }

}
