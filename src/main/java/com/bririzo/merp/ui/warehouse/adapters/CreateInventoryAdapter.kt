/*
 * Shows a product section and a location section in one RecyclerView, each led by a title row.
 * setProductAndLocation only rebuilds a private staging list, and nothing changes on screen until
 * submit hands a copy of it to the ListAdapter differ. View type, binding and item count then all
 * read that submitted list. Title rows show a label and an icon chosen by a boolean flag, and item
 * rows show the record's display name and report delete taps through onDelete.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListCardItemBinding
import com.bririzo.merp.databinding.RecyclerTitleBinding
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseErpRecordDiffCallback

class CreateInventoryAdapter(
    private val context: Context,
    private val onDelete: (ErpRecord) -> Unit
) : ListAdapter<ErpRecord, RecyclerView.ViewHolder>(BaseErpRecordDiffCallback()) {
    /**
     * Staging list owned by the adapter and changed in place, so it is never given to the differ
     * directly.
     */
    private val products: MutableList<ErpRecord> = mutableListOf()

    fun setProductAndLocation(
        productList: List<ErpRecord>?,
        locationList: List<ErpRecord>?
    ) {
        // Clearing first makes each call replace the sections rather than add to them; for
        // example, two products and an empty location list give three entries: the product title
        // and the two products.
        products.clear()

        // Section titles are records without an id
        if (!productList.isNullOrEmpty()) {
            with(ErpRecord(ErpIdPair(null, context.getString(R.string.label_product)))) {
                // HeadViewHolder reads only the location flag, so this product flag does not
                // decide the icon.
                put(IS_PRODUCT_TITLE, true)
                products.add(this)
            }
            products.addAll(productList)
        }

        if (!locationList.isNullOrEmpty()) {
            with(ErpRecord(ErpIdPair(null, context.getString(R.string.label_location)))) {
                put(IS_LOCATION_TITLE, true)
                products.add(this)
            }
            products.addAll(locationList)
        }
    }

    fun submit(){
        // A fresh copy is submitted so that later edits to products cannot alter the list the
        // differ already holds and compares against.
        submitList(products.toMutableList())
    }

    /**
     * Positions index the list the differ holds, so view types, binding and item count follow the
     * last submitted list, not a later setProductAndLocation call.
     */
    override fun getItemViewType(position: Int): Int {
        // Any product or location record whose id is null would also be shown as a title row.
        return if (getItem(position).id == null) TYPE_HEAD else TYPE_PRODUCT
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEAD) {
            HeadViewHolder(RecyclerTitleBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            ErpRecordViewHolder(ListCardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is HeadViewHolder -> holder.bind(item)
            is ErpRecordViewHolder -> holder.bind(item)
        }
    }

    /**
     * Counts the submitted list, so the count stays zero until the first submit, whatever
     * setProductAndLocation has staged.
     */
    override fun getItemCount(): Int = currentList.size

    inner class ErpRecordViewHolder(private val binding: ListCardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.imageViewDelete.setOnClickListener {
                // The position is read at click time, so the click reaches the row's current item.
                // A row already being removed has no position, and a second tap on it is ignored.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION) onDelete(getItem(bindingAdapterPosition))
            }
        }

        fun bind(item: ErpRecord) {
            binding.textViewName.text = item.displayName
        }
    }

    class HeadViewHolder(private val binding: RecyclerTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ErpRecord) {
            binding.titleTv.text = item.name
            // Any title without the location flag, the product title included, gets the products
            // icon; the zeros leave the top, right and bottom drawables empty.
            binding.titleTv.setCompoundDrawablesWithIntrinsicBounds(
                if(item.getBooleanValue(IS_LOCATION_TITLE)) R.drawable.ic_location_state else R.drawable.ic_products,
                0,
                0,
                0
            )
        }
    }

    companion object {
        private const val IS_PRODUCT_TITLE = "IS_PRODUCT_TITLE"
        private const val IS_LOCATION_TITLE = "IS_LOCATION_TITLE"
        private const val TYPE_HEAD = 1
        private const val TYPE_PRODUCT = 2
    }
}
