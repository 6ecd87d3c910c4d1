/*
 * Shows a product's movement history in a RecyclerView where every record is either a StockMove or
 * a PackOperation, and both fill the same item layout. onBindViewHolder picks the bind overload by
 * the record's runtime type. Each overload sets or hides the partner, source document, transfer
 * reference and analytic account views itself, because recycled holders keep the visibility left
 * by their previous record. submitRecords replaces the whole list and redraws every row.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ItemProductHistoryBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import java.util.TimeZone

class ProductHistoryListRecyclerAdapter(
    private var records: List<ErpRecord>,
    private val timeZone: TimeZone
) : RecyclerView.Adapter<ProductHistoryListRecyclerAdapter.ViewHolder>() {

    class ViewHolder private constructor(private val binding: ItemProductHistoryBinding)
        : RecyclerView.ViewHolder(binding.root) {

        companion object {
            fun create(parent: ViewGroup): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return ViewHolder(ItemProductHistoryBinding.inflate(inflater, parent, false))
            }
        }

        /**
         * The partner row shows only a non-empty name. A missing pair, a null value and an empty
         * string all hide it.
         */
        fun bind(stockMove: StockMove, timeZone: TimeZone) {
            stockMove.partner?.value?.let {
                if (it.isNotEmpty()) {
                    binding.partnerTextView.visibility = View.VISIBLE
                    binding.partnerTextView.text = it
                } else {
                    binding.partnerTextView.visibility = View.GONE
                }
            } ?: run {
                binding.partnerTextView.visibility = View.GONE
            }

            val sourceDoc = stockMove.sourceDocument
            if (!sourceDoc.isNullOrEmpty()) {
                binding.sourceDocTextView.visibility = View.VISIBLE
                binding.sourceDocTitle.visibility = View.VISIBLE
                binding.sourceDocTextView.text = sourceDoc
            } else {
                binding.sourceDocTextView.visibility = View.GONE
                binding.sourceDocTitle.visibility = View.GONE
            }

            binding.sourceLocationTextView.text = stockMove.sourceLocation?.value ?: ""
            binding.destinationLocationTextView.text = stockMove.destinationLocation?.value
                ?: ""

            // When status is null the status view is not touched, so it keeps whatever text it had
            // before.
            stockMove.status?.let { binding.statusTextView.setText(it.title) }

            binding.quantityTextView.text = stockMove.productUomQty.toString()

            // This prefers the transfer pair's value and falls back to fieldReference only when
            // the pair or its value is null. An empty pair value does not fall back, and it hides
            // the view.
            val transferRef = stockMove.transferRef?.value ?: stockMove.fieldReference
            if (!transferRef.isNullOrEmpty()) {
                binding.transferRefTextView.visibility = View.VISIBLE
                binding.transferRefTextView.text = transferRef
            } else {
                binding.transferRefTextView.visibility = View.GONE
            }

            // The analytic account is looked up by field name through getErpIdPair rather than a
            // typed property.
            stockMove.getErpIdPair("analytic_account_id")?.value?.let {
                if (it.isNotEmpty()) {
                    binding.analyticAccountTextView.visibility = View.VISIBLE
                    binding.analyticAccountTextView.text = it
                } else {
                    binding.analyticAccountTextView.visibility = View.GONE
                }
            } ?: run {
                binding.analyticAccountTextView.visibility = View.GONE
            }


            // A null date becomes empty text through orEmpty. Otherwise the date is formatted with
            // the adapter's time zone.
            binding.dateTextView.text = stockMove.date?.let {
                it.applyDateTranslation(
                    binding.root.context,
                    true,
                    timeZone
                )
            }.orEmpty()
        }

        /**
         * For a pack operation, the partner row shows the company and the transfer reference is
         * always visible. The source document, its title and the analytic account are always
         * hidden.
         */
        fun bind(packOperation: PackOperation, timeZone: TimeZone) {
            binding.sourceLocationTextView.text = packOperation.location?.value ?: ""
            binding.destinationLocationTextView.text = packOperation.destination?.value ?: ""

            packOperation.status?.let { binding.statusTextView.setText(it.title) }
            binding.transferRefTextView.visibility = View.VISIBLE
            binding.transferRefTextView.text = packOperation.reference
            binding.dateTextView.text = packOperation.date?.let {
                it.applyDateTranslation(
                    binding.root.context,
                    true,
                    timeZone
                )
            }.orEmpty()

            packOperation.company?.value?.let {
                if (it.isNotEmpty()) {
                    binding.partnerTextView.visibility = View.VISIBLE
                    binding.partnerTextView.text = it
                } else {
                    binding.partnerTextView.visibility = View.GONE
                }
            } ?: run {
                binding.partnerTextView.visibility = View.GONE
            }

            binding.sourceDocTextView.visibility = View.GONE
            binding.sourceDocTitle.visibility = View.GONE
            binding.analyticAccountTextView.visibility = View.GONE

            // The text is the done quantity, a space and the unit name. With no unit the text ends
            // in a trailing space.
            binding.quantityTextView.text =
                "${packOperation.doneQTY} ${packOperation.unitOfMeasure?.value ?: ""}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull returns null for a position outside the list. A null record or any type other
        // than the two handled skips binding, so the holder keeps its previous content.
        when (val record = records.getOrNull(position)) {
            is StockMove -> holder.bind(record, timeZone)
            is PackOperation -> holder.bind(record, timeZone)
        }
    }

    override fun getItemCount(): Int = records.size

    /**
     * There is no diffing here: notifyDataSetChanged rebinds every visible row, whatever changed.
     */
    fun submitRecords(records: List<ErpRecord>) {
        this.records = records
        notifyDataSetChanged()
    }
}
