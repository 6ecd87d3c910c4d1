/*
 * Shows RFID tag info rows in a RecyclerView list, with diffing handled by
 * RfidTagInfoItemCallback. Each holder inflates the RfidTagItemBinding layout once. On every bind
 * the item fills that layout and gets a locate link, plus an info link when it has a product id.
 * Taps go out through the adapter's Listener, carrying either the whole item or its product id.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.RfidTagItemBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.ClickableSpannableString
import com.bririzo.merp.ui.warehouse.model.RfidTagInfoItem
import com.bririzo.merp.ui.warehouse.model.bindRfidTagInfoItem
import com.bririzo.merp.ui.warehouse.model.getProductId

class RfidTagInfoItemAdapter(private val listener: Listener) : ListAdapter<RfidTagInfoItem, RfidTagInfoItemAdapter.ViewHodler>(RfidTagInfoItemCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHodler {
        return ViewHodler.create(parent, listener)
    }

    override fun onBindViewHolder(holder: ViewHodler, position: Int) {
        // The safe call skips binding when the list gives no item at this position.
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    interface Listener {
        fun onLocateClick(item: RfidTagInfoItem)

        fun onInfoClick(productId: ErpId)
    }

    class ViewHodler private constructor(private val binding: RfidTagItemBinding, private val listener: Listener) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RfidTagInfoItem) {
            binding.bindRfidTagInfoItem(item)

            val labelRequestLocation = binding.root.context.getString(R.string.label_locate)
            // The lambda captures this bind's item, so a recycled holder reports the row it now
            // shows and not an earlier one.
            val clickableSpannableString = ClickableSpannableString(labelRequestLocation) { listener.onLocateClick(item) }
            binding.labelLocate.text = clickableSpannableString
            binding.labelLocate.visibility = View.VISIBLE
            // LinkMovementMethod is what lets a TextView pass taps on to clickable spans in its
            // text; without it the label would show but not react.
            binding.labelLocate.movementMethod = LinkMovementMethod.getInstance()

            val productId = item.getProductId()
            if (productId != null) {
                val labelInfo = binding.root.context.getString(R.string.title_info)
                val clickableSpannableString = ClickableSpannableString(labelInfo) { listener.onInfoClick(productId) }
                binding.labelInfo.text = clickableSpannableString
                binding.labelInfo.visibility = View.VISIBLE
                binding.labelInfo.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Hiding has to be explicit because holders are reused. Otherwise a row that once
                // showed an info link would keep it, still tied to the old product id.
                binding.labelInfo.visibility = View.GONE
            }
        }

        companion object {

            fun create(parent: ViewGroup, listener: Listener): ViewHodler {
                val binding = RfidTagItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return ViewHodler(binding, listener)
            }
        }
    }
}
