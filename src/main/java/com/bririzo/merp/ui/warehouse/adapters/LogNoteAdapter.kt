/*
 * Shows MailMessage notes as rows with the author name, a date in the session time zone, an HTML
 * body and an author avatar loaded through Volley. setData replaces the whole list and redraws
 * every row. Each LogNoteVH reads its row from the current list by position. It keeps its pending
 * avatar request so the request can be cancelled when the holder is reused.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.databinding.LogNoteListItemBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.MailMessage
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.VolleyHelper

class LogNoteAdapter(
    private var notes: List<MailMessage>
) : RecyclerView.Adapter<LogNoteAdapter.LogNoteVH>() {

    fun setData(items: List<MailMessage>) {
        this.notes = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogNoteVH {
        val v = LogNoteListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LogNoteVH(v)
    }

    override fun onBindViewHolder(holder: LogNoteVH, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount() = notes.size


    inner class LogNoteVH(private val binding: LogNoteListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private var avatarRequest: ImageLoader.ImageContainer? = null

        init {
            // The avatar is clipped to the view's outline. This is set once per holder because it
            // does not depend on the bound message.
            binding.ivAvatar.clipToOutline = true
        }

        fun onBind(position: Int) {
            val message = notes[position]
            binding.run {
                tvUser.text = message.authorId.value
                tvDate.text = ValueHelper.applyDateTimeTranslation(root.context, message.date, ErpFieldType.DATE_TIME, ErpService.getInstance().session.timeZone).toString()
                tvSummary.text = ValueHelper.fromHtml(message.body)
                // An empty body hides the summary view completely instead of leaving a blank gap.
                tvSummary.visibility = if(message.body.isEmpty()) View.GONE else View.VISIBLE
            }
            setAvatar(message)
        }
        
        private fun setAvatar(item: MailMessage) {
            // The URL joins the stored server URL with the author's partner id taken from
            // authorId.key.
            val url = ErpPreference.getServerUrl(binding.root.context) + "/web/image/res.partner/" + item.authorId.key + "/avatar_128"
            val imageLoader = VolleyHelper.getImageLoader()
            // The previous request is cancelled and the image cleared first. Without this, a
            // reused holder could show, or later receive, the previous author's avatar.
            avatarRequest?.cancelRequest()
            binding.ivAvatar.setImageDrawable(null)
            // The zero resource ids leave the view empty while loading and on failure. The image
            // is requested at no more than 300 by 300.
            avatarRequest = imageLoader.get(url, ImageLoader.getImageListener(binding.ivAvatar, 0, 0), 300, 300)
        }
    }
}
