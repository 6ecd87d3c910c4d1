/*
 * Keeps an editable list of extra barcode names for a warehouse record and reports every edit
 * through the isDataChanged callback. Rows are added at the top by insertNewItem and removed by
 * the row's clear button; both paths copy currentList, change the copy and submit it. Typed text
 * goes through CustomEditTextListener straight into the ErpRecord objects held in currentList, so
 * getAdditionalBarcodes reads the edited names without any new list being submitted.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.text.Editable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.AdditionalBarcodesListItemBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher
import com.bririzo.merp.util.ValueHelper

class AdditionalBarcodesAdapter(private val isDataChanged: (Boolean) -> Unit) :
    ListAdapter<ErpRecord, AdditionalBarcodesAdapter.ViewHolderBarcode>(ErpRecordDiffCallback()) {

    /**
     * Set by insertNewItem so that bind focuses the text field of the row at position 0.
     */
    private var clickedInsertNew = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBarcode {
        val binding = AdditionalBarcodesListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Each holder gets its own text listener, which is pointed at a new record on every bind.
        return ViewHolderBarcode(binding, CustomEditTextListener())
    }

    class ErpRecordDiffCallback : DiffUtil.ItemCallback<ErpRecord>() {
        override fun areItemsTheSame(oldItem: ErpRecord, newItem: ErpRecord): Boolean {
            // New rows made by insertNewItem carry whatever id a bare ErpRecord() has.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ErpRecord, newItem: ErpRecord): Boolean {
            return oldItem.contentEquals(newItem)
        }
    }

    override fun onBindViewHolder(holder: ViewHolderBarcode, position: Int) {
        holder.bind(position)
    }


    // Copies id and trimmed name of every current item, no check for changes
    fun getAdditionalBarcodes(): List<ErpRecord> {
        val records = mutableListOf<ErpRecord>()
        currentList.forEach {
            val record = ErpRecord()
            // The id is copied only when it is not empty, so rows added in the app are returned
            // with a name and no id.
            if (!ValueHelper.isEmpty(it.id)) {
                record.id = it.id
            }

            record.put("name", it.name?.trim() ?: "")
            records.add(record)
        }

        return records
    }

    fun insertNewItem() {
        clickedInsertNew = true
        // currentList is read-only, and submitList only diffs when it gets a different list
        // instance, so the change is made on a copy.
        val updateList: MutableList<ErpRecord> = currentList.toMutableList()
        // A blank top row blocks another insert: with an unnamed row at position 0, a second tap
        // adds nothing.
        if (updateList.isNotEmpty() && ValueHelper.isEmpty(updateList[0].name)) {
            return
        }

        updateList.add(0, ErpRecord())

        submitList(updateList)
        isDataChanged.invoke(true)
    }

    private fun removeAt(position: Int) {
        Events.evenInfoMenu("remove_additional_barcode")
        val updateList: MutableList<ErpRecord> = currentList.toMutableList()
        // The position comes from bindingAdapterPosition at click time, so it matches the list in
        // the adapter then.
        updateList.removeAt(position)

        submitList(updateList)
        isDataChanged.invoke(true)
    }


    inner class ViewHolderBarcode(
        private val viewBinding: AdditionalBarcodesListItemBinding,
        private val customEditTextListener: CustomEditTextListener
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        init {
            viewBinding.additionalBarcodeTitle.addTextChangedListener(customEditTextListener)
            viewBinding.clearAdditionalBarcode.setOnClickListener{
                // Read at click time, because the position given to bind goes stale after inserts
                // and removals above this row.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    removeAt(position)
                }
            }
        }

        fun bind(position: Int) {
            val item = getItem(position)
            customEditTextListener.updatePosition(position)
            // With a null name this passes null, which shows empty text.
            viewBinding.additionalBarcodeTitle.setText(item.name?.trim() ?: item.name)
            if (clickedInsertNew && position == 0) {
                viewBinding.additionalBarcodeTitle.requestFocus()
            }
        }
    }

    inner class CustomEditTextListener : SimpleTextWatcher() {
        private var initialData: String? = null
        private var record: ErpRecord? = null

        /**
         * Must run before the bind's setText, since setText calls afterTextChanged and the guard
         * there compares against initialData.
         */
        fun updatePosition(position: Int) {
            record = getItem(position)
            initialData = record?.name
        }

        override fun afterTextChanged(editable: Editable) {
            val newData = editable.toString()
            // Text set by bind equals the stored name and is ignored; when the stored name is null
            // the guard does not apply and the text is written back.
            if (initialData != null && initialData == newData) {
                return
            }

            record?.put("name", newData)
            isDataChanged.invoke(true)
        }
    }
}
