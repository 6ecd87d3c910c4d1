/*
 * Shows a grid that mixes server Attachments with local ImageToSend and FileToSend items from a
 * list the caller owns. getItemViewType sorts each item into one of four types, and
 * onBindViewHolder reruns that sort to choose a bind method on a single shared row layout. Server
 * images are loaded from the ERP URL through Volley, files of any origin show a mime-type icon,
 * and local images show their own bitmap. Taps on the preview or delete icon reach ClickListener
 * with the holder's current position, and the caller can then call removeItem to update the list.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.databinding.ListItemPhotoBinding
import com.bririzo.merp.model.odoo.Attachment
import com.bririzo.merp.model.odoo.Attachment.AttachmentMimeType
import com.bririzo.merp.ui.warehouse.framents.AttachPhotoDialogFragment
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.VolleyHelper

/**
 * items is the caller's list, held by reference, so removeItem changes it for the caller too.
 */
class PhotoGridRecyclerAdapter(private val items: MutableList<Any?>, private val listener: ClickListener) :
    RecyclerView.Adapter<PhotoGridRecyclerAdapter.ViewHolder>() {
    /**
     * An Attachment is sorted by substrings of its fileType, e.g. "image/png" gives IMAGE_TYPE and
     * "application/pdf" gives FILE_TYPE. A local file-to-send gives FILE_TO_SEND_TYPE; anything
     * else unmatched, including other non-Attachments, gives IMAGE_TO_SEND_TYPE.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items.getOrNull(position)
        if (item !is Attachment) {
            return if (item is AttachPhotoDialogFragment.FileToSend) FILE_TO_SEND_TYPE else IMAGE_TO_SEND_TYPE
        }
        // Matching is by substring and the image check runs first, so "image/svg+xml" becomes
        // IMAGE_TYPE even though it contains "xml".
        val fileType = item.fileType!!
        if (fileType.contains("image")) {
            return IMAGE_TYPE
        }
        if (fileType.contains("pdf") ||
            fileType.contains("xml") ||
            fileType.contains("html") ||
            fileType.contains("text") ||
            fileType.contains("json") ||
            fileType.contains("application/msword")
        ) {
            return FILE_TYPE
        }
        return IMAGE_TO_SEND_TYPE
    }

    /**
     * viewType is ignored because every type uses the same layout, which lets holders be recycled
     * across types.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.create(parent, listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items.getOrNull(position)
        val viewType = getItemViewType(position)
        // This type is also the fallback for unmatched items, so the cast is soft: a
        // non-ImageToSend binds as null and shows only the delete icon.
        if (viewType == IMAGE_TO_SEND_TYPE) {
            holder.bindImageToSendType(item as? AttachPhotoDialogFragment.ImageToSend)
            return
        }
        // These is-checks mirror getItemViewType, which gives FILE_TO_SEND_TYPE only to FileToSend
        // and FILE_TYPE or IMAGE_TYPE only to Attachment, and they let Kotlin smart-cast item.
        if (viewType == FILE_TO_SEND_TYPE && item is AttachPhotoDialogFragment.FileToSend) {
            holder.bindFileToSendType(item)
            return
        }
        if (viewType == FILE_TYPE && item is Attachment) {
            holder.bindFileType(item)
            return
        }
        if (viewType == IMAGE_TYPE && item is Attachment) {
            holder.bindImageType(item)
        }
    }

    override fun getItemCount() = items.size

    fun removeItem(position: Int) {
        // Removes by value, then reports a single removal so the rows after position shift up
        // without a full rebind.
        items.remove(items[position])
        notifyItemRemoved(position)
    }

    /**
     * Ids equal positions, so after removeItem every later row reports a different id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    interface ClickListener {
        fun onItemRemove(image: Any?, adapterPosition: Int)

        fun onShowAttachment(image: Any?, adapterPosition: Int)
    }

    class ViewHolder private constructor(private val binding: ListItemPhotoBinding, private val listener: ClickListener) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindImageToSendType(item: AttachPhotoDialogFragment.ImageToSend?) {
            item?.let {
                // getBitmap decodes with the row's context each time the row is bound.
                binding.imagePreview.setImageBitmap(item.getBitmap(binding.root.context))
                binding.tvAttachmentTitle.text = item.imageName
                binding.tvAttachmentTitle.visibility = View.VISIBLE
            }
            binding.imageDelete.visibility = View.VISIBLE
            setListener(item)
        }

        fun bindFileToSendType(item: AttachPhotoDialogFragment.FileToSend) {
            binding.imageDelete.visibility = View.VISIBLE
            binding.tvAttachmentTitle.visibility = View.VISIBLE
            binding.imageDelete.visibility = View.VISIBLE
            binding.tvAttachmentTitle.text = item.fileName
            // Maps the mime string to one of the icon types; a null result throws here.
            val type = AttachmentMimeType.getType(item.fileType)!!
            setPreview(type)
            setListener(item)
        }

        fun bindFileType(item: Attachment) {
            binding.imageDelete.visibility = View.VISIBLE
            binding.tvAttachmentTitle.visibility = View.VISIBLE
            binding.imageDelete.visibility = View.VISIBLE
            binding.tvAttachmentTitle.text = item.name
            val type = AttachmentMimeType.getType(item.fileType)!!
            setPreview(type)
            setListener(item)
        }

        fun bindImageType(item: Attachment) {
            // Requests the server's 200x200 rendition, e.g. attachment id 42 gives <server
            // url>/web/image/42/200x200.
            val url = ErpPreference.getServerUrl(binding.root.context) + "/web/image/" + item.id!!.longValue() + "/200x200"
            // Zero default and error resources leave the view as it is until the bitmap arrives,
            // and 200, 200 caps the decoded size.
            VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(binding.imagePreview, 0, 0), 200, 200)
            binding.imageDelete.visibility = View.VISIBLE
            binding.tvAttachmentTitle.text = item.name
            binding.tvAttachmentTitle.visibility = View.VISIBLE
            setListener(item)
        }

        private fun setPreview(type: AttachmentMimeType) {
            // The when is an exhaustive expression, so a new AttachmentMimeType entry fails to
            // compile until it is mapped here.
            val resId: Int = when (type) {
                AttachmentMimeType.TEXT -> AttachmentMimeType.TEXT.resId
                AttachmentMimeType.PDF -> AttachmentMimeType.PDF.resId
                AttachmentMimeType.WEB -> AttachmentMimeType.WEB.resId
                AttachmentMimeType.UNKNOWN -> AttachmentMimeType.UNKNOWN.resId
            }
            binding.imagePreview.setImageResource(resId)
        }

        private fun setListener(item: Any?) {
            // bindingAdapterPosition is read at click time, so it reflects earlier removals. It
            // can be NO_POSITION while the row is detached, and a delete is then ignored.
            binding.imagePreview.setOnClickListener { listener.onShowAttachment(item, bindingAdapterPosition) }
            binding.imageDelete.setOnClickListener {
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) listener.onItemRemove(item, bindingAdapterPosition)
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: ClickListener): ViewHolder {
                val binding = ListItemPhotoBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                return ViewHolder(binding, listener)
            }
        }
    }

    /**
     * The values only need to be distinct: getItemViewType returns them and onBindViewHolder
     * compares against them.
     */
    companion object {
        private const val IMAGE_TO_SEND_TYPE = 2
        private const val IMAGE_TYPE = 1
        private const val FILE_TO_SEND_TYPE = 3
        private const val FILE_TYPE = 0
    }
}
