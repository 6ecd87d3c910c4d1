/*
 * Shows one tile per attachment line: image attachments are loaded from the server's image path
 * through Volley, and other files show an icon picked by their mime type. Rows are diffed by line
 * id and redrawn only when the attachment key or mime type changes. Clicks report the row's
 * current adapter position to the Listener, which then has to look the item up itself.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.databinding.ListItemImageBinding
import com.bririzo.merp.model.odoo.Attachment
import com.bririzo.merp.ui.warehouse.model.PrintNodeAttachLine
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.VolleyHelper

/**
 * The adapter to display an attachment image or the icon of its mime type
 */
class AttachmentItemAdapter(
    private val listener: Listener
) : ListAdapter<PrintNodeAttachLine, AttachmentItemAdapter.ViewHolder>(AttachmentItemCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Guards against a null item from getItem before binding.
        item?.let { holder.bind(item, position) }
    }

    class ViewHolder private constructor(
        private val binding: ListItemImageBinding,
        private val listener: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: PrintNodeAttachLine, position: Int) {
            // Nothing is drawn when mimeType is null, so the view keeps the image it had when it
            // was last bound.
            item.mimeType?.let { mimeType ->
                if (mimeType.contains("image")) {
                    // The URL is the stored server address plus /web/image/ plus the attachment
                    // key as a long; a null key puts the text "null" in the URL.
                    val url = ErpPreference.getServerUrl(itemView.context) + "/web/image/" + item.attachmentId?.key?.longValue()
                    val imageLoader = VolleyHelper.getImageLoader()
                    // Both resource ids are 0, so Volley shows no placeholder image while loading
                    // and no error image on failure.
                    imageLoader.get(url, ImageLoader.getImageListener(binding.image, 0, 0))
                } else {
                    // A mime type that getType does not map leaves the image view unchanged.
                    Attachment.AttachmentMimeType.getType(mimeType)?.let {
                        binding.image.setImageResource(it.resId)
                    }
                }
            }

            // The position is read from the adapter when the row is clicked.
            binding.root.setOnClickListener {
                val current = adapterPosition
                if (current != RecyclerView.NO_POSITION) listener.onItemClicked(current)
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener): ViewHolder {
                val binding = ListItemImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewHolder(binding, listener)
            }
        }
    }

    interface Listener {
        fun onItemClicked(position: Int)
    }

    private object AttachmentItemCallback : DiffUtil.ItemCallback<PrintNodeAttachLine>() {
        override fun areItemsTheSame(oldItem: PrintNodeAttachLine, newItem: PrintNodeAttachLine): Boolean {
            // Rows match by line id; their content matches when both the attachment key and the
            // mime type are equal.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: PrintNodeAttachLine, newItem: PrintNodeAttachLine): Boolean {
            return oldItem.attachmentId?.key == newItem.attachmentId?.key && oldItem.mimeType == newItem.mimeType
        }
    }
}
