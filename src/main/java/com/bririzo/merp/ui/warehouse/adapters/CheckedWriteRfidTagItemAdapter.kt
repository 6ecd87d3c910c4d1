/*
 * Shows RFID tag rows, each with a checkbox, a locate link, an optional set-serial link and an
 * optional new-serial line, built from items that wrap a WriteRfidTagItem with a checked flag. Row
 * ids are derived from the tag string so rows keep their identity across list updates. When the
 * first bind payload is PAYLOAD_CHECKED only the checkbox is refreshed; any other bind rebuilds
 * the whole row. User actions go to the Listener carrying either the tag string or its
 * RfidTagData.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.RfidTagItemBinding
import com.bririzo.merp.ui.util.ClickableSpannableString
import com.bririzo.merp.ui.warehouse.model.CheckedData
import com.bririzo.merp.ui.warehouse.model.WriteRfidTagItem
import com.bririzo.merp.ui.warehouse.model.bindRfidTagItemState
import com.bririzo.merp.util.RfidTagData

/**
 * setSnAvailable is fixed for the adapter's lifetime and passed into every holder to show or hide
 * the set-serial link.
 */
class CheckedWriteRfidTagItemAdapter(
    private val listener: Listener,
    private val setSnAvailable: Boolean = true
) : ListAdapter<CheckedData<WriteRfidTagItem>, CheckedWriteRfidTagItemAdapter.ViewHolder>(
    WriteRfidTagItemCallback()
) {

    init {
        // Must run here, before any observer is registered, because RecyclerView rejects a change
        // to stable ids once the adapter has observers.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is the hash of the tag string widened to Long; if any step of the chain is null
        // it falls back to the default, which is RecyclerView.NO_ID.
        return getItem(position)
            ?.data
            ?.rfidTagItemState
            ?.rfidTagData
            ?.tag
            ?.hashCode()
            ?.toLong()
            ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent, listener, setSnAvailable)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    /**
     * Only the first payload is inspected; an empty payload list gives null there and falls
     * through to a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        getItem(position)?.let { item ->
            if (payloads.firstOrNull() == PAYLOAD_CHECKED) {
                holder.setChecked(item.checked)
            } else {
                holder.bind(item)
            }
        }
    }

    class ViewHolder private constructor(
        private val binding: RfidTagItemBinding,
        private val listener: Listener,
        private val setSnAvailable: Boolean
    ) : RecyclerView.ViewHolder(binding.root) {

        fun setChecked(checked: Boolean) {
            // The checkbox is written only when its state differs, leaving an already-correct box
            // untouched.
            if (binding.checkbox.isChecked != checked) {
                binding.checkbox.isChecked = checked
            }
        }

        fun bind(item: CheckedData<WriteRfidTagItem>) {
            binding.checkbox.isVisible = true
            if (binding.checkbox.isChecked != item.checked) {
                binding.checkbox.isChecked = item.checked
            }
            // Reports the box's state after the tap, not item.checked; the item itself is not
            // changed here, so the shown value comes from the next submitted list.
            binding.checkbox.setOnClickListener {
                listener.onChecked(item.data.rfidTagItemState.rfidTagData.tag, binding.checkbox.isChecked)
            }
            // The link text is rebuilt on each bind so its callback captures the current item's
            // tag data; the LinkMovementMethod set below lets the text view pass taps to link
            // spans.
            binding.labelLocate.text = ClickableSpannableString(binding.labelLocate.resources.getString(R.string.label_locate)) {
                listener.onLocateClicked(item.data.rfidTagItemState.rfidTagData)
            }
            binding.labelLocate.isVisible = true
            binding.labelLocate.movementMethod = LinkMovementMethod.getInstance()
            // The link's text and handler are set even when hidden, so only the adapter flag
            // decides whether it can be tapped.
            binding.labelSetSn.isVisible = setSnAvailable
            binding.labelSetSn.text = ClickableSpannableString(binding.labelSetSn.resources.getString(R.string.label_set_sn)) {
                listener.onSetSnClicked(item.data.rfidTagItemState.rfidTagData)
            }
            binding.labelSetSn.movementMethod = LinkMovementMethod.getInstance()
            binding.bindRfidTagItemState(item.data.rfidTagItemState)
            // A non-null serial, for example "A1", is shown through the new_sn_format string; a
            // null serial hides the line so a recycled row drops the previous value.
            item.data.newSerial?.let {
                binding.newSn.text = binding.newSn.context.getString(R.string.new_sn_format, it)
                binding.newSn.isVisible = true
            } ?: run {
                binding.newSn.isGone = true
            }
        }

        companion object {
            fun create(parent: ViewGroup, listener: Listener, setSnAvailable: Boolean): ViewHolder {
                val binding = RfidTagItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ViewHolder(binding, listener, setSnAvailable)
            }
        }
    }

    interface Listener {
        fun onChecked(epc: String, isChecked: Boolean)
        fun onLocateClicked(rfidTagData: RfidTagData)
        fun onSetSnClicked(rfidTagData: RfidTagData)
    }
}

/**
 * File-private marker compared with the first payload in the partial bind above.
 */
private const val PAYLOAD_CHECKED = 1
