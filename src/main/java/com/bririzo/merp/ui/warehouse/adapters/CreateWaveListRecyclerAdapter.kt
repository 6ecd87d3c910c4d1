/*
 * Renders the rows of a wave under construction, where each row is either a location with an
 * optional picking or a picking on its own. Each holder's bind picks a layout variant by item
 * kind, then fills picking details through bindPicking. Because holders are recycled between both
 * kinds, each bind resets the visibility and typeface the other kind may have changed. Tapping a
 * row's delete action passes the bound item to the shared listener, and its owner does the
 * removal.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ItemCreateWaveCardBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.ValueHelper

/**
 * Adapter that shows the items of a wave being created.
 * Each item can be removed through the listener.
 */
class CreateWaveListRecyclerAdapter(private val listener: Listener) :
    ListAdapter<CreateWaveListItem, CreateWaveListRecyclerAdapter.ViewHolder>(CreateWaveListDiffCallback()) {

    /**
     * Implemented by the screen that owns the list; onRemove receives the exact item bound to the
     * row whose delete action was tapped.
     */
    interface Listener {
        fun onRemove(item: CreateWaveListItem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder = ViewHolder.create(parent, listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let { holder.bind(it) }
    }

    class ViewHolder private constructor(
        private val binding: ItemCreateWaveCardBinding,
        private val listener: Listener,
    ) :
        RecyclerView.ViewHolder(binding.root) {

        companion object {
            /**
             * Inflates with attachToRoot false because RecyclerView attaches the row itself.
             */
            fun create(parent: ViewGroup, listener: Listener): ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ItemCreateWaveCardBinding.inflate(inflater, parent, false)
                return ViewHolder(binding, listener)
            }
        }

        fun bind(item: CreateWaveListItem) {
            when (item) {
                is CreateWaveListItem.CreateBatchPickingItem -> {
                    // For a location row the title is the location name, and picking details below
                    // are shown only when a picking is attached.
                    binding.batchName.text = item.location.name
                    item.stockPicking?.let { stockPicking ->
                        binding.textViewState.visibility = View.VISIBLE
                        binding.pickingInfo.visibility = View.VISIBLE
                        binding.pickingNameTextView.visibility = View.VISIBLE
                        // Restores normal weight, because a holder last used for a picking row had
                        // this text set to bold.
                        binding.pickingNameTextView.setTypeface(null, Typeface.NORMAL)
                        bindPicking(stockPicking)
                    } ?: run {
                        // With no picking, the state badge and info block are hidden so details
                        // from a previously bound row do not show.
                        binding.textViewState.visibility = View.GONE
                        binding.pickingInfo.visibility = View.GONE
                    }
                }
                is CreateWaveListItem.CreatePickingWaveItem -> {
                    // For a picking row the picking name is already the title, so the separate
                    // name row is hidden.
                    binding.pickingNameTextView.visibility = View.GONE
                    binding.pickingNameTextView.setTypeface(null, Typeface.BOLD)
                    binding.batchName.text = item.stockPicking.name
                    binding.textViewState.visibility = View.VISIBLE
                    binding.pickingInfo.visibility = View.VISIBLE
                    bindPicking(item.stockPicking)
                }
            }

            // The listener is replaced on each bind so a recycled holder reports the item it shows
            // now, not an earlier one.
            binding.actionDelete.setOnClickListener {
                listener.onRemove(item)
            }
        }

        private fun bindPicking(stockPicking: StockPicking) {
            // Each optional field below follows one rule: the value and its label show together
            // when present and both hide when absent, so no stale text remains in a recycled row.
            binding.pickingNameTextView.text = stockPicking.name
            stockPicking.partner?.value?.let {
                binding.textViewPartner.setText(it)
                binding.textViewPartner.visibility = View.VISIBLE
                binding.textViewPartnerLabel.visibility = View.VISIBLE
            } ?: run {
                binding.textViewPartner.visibility = View.GONE
                binding.textViewPartnerLabel.visibility = View.GONE
            }

            stockPicking.sourceDocument?.let {
                binding.soTextView.text = it
                binding.soTextView.visibility = View.VISIBLE
                binding.textViewSourceLabel.visibility = View.VISIBLE
            } ?: run {
                binding.soTextView.visibility = View.GONE
                binding.textViewSourceLabel.visibility = View.GONE
            }

            stockPicking.backOrder?.value?.let {
                binding.textViewBackOrder.text = it
                binding.textViewBackOrder.visibility = View.VISIBLE
                binding.textViewBackOrderLabel.visibility = View.VISIBLE
            } ?: run {
                binding.textViewBackOrder.visibility = View.GONE
                binding.textViewBackOrderLabel.visibility = View.GONE
            }

            // The scheduled date is formatted as a date-time in the current ERP session's time
            // zone; if the field is missing or formatting gives null, the view is hidden.
            val dueDate = stockPicking.scheduledDatePicking?.let {
                val erpSession = ErpService.getInstance().session
                val timeZone = erpSession.timeZone
                ValueHelper.applyDateTimeTranslation(itemView.context, it, ErpFieldType.DATE_TIME, timeZone)
                    ?.toString()
            }
            dueDate?.let {
                binding.textViewDate.text = it
                binding.textViewDate.visibility = View.VISIBLE
            } ?: run {
                binding.textViewDate.visibility = View.GONE
            }

            val creationDate = stockPicking.datePicking?.let {
                val erpSession = ErpService.getInstance().session
                val timeZone = erpSession.timeZone
                ValueHelper.applyDateTimeTranslation(itemView.context, it, ErpFieldType.DATE_TIME, timeZone)
                    ?.toString()
            }
            creationDate?.let {
                binding.textViewCreationDate.text = it
                binding.textViewCreationDate.visibility = View.VISIBLE
            } ?: run {
                binding.textViewCreationDate.visibility = View.GONE
            }

            // The state supplies a string resource and a color resource; the color is drawn over
            // the badge background with SRC_OVER.
            binding.textViewState.setText(stockPicking.state.resource)
            binding.textViewState.background.setColorFilter(
                itemView.context.resources.getColor(stockPicking.state.color),
                PorterDuff.Mode.SRC_OVER
            )
        }
    }
}

/** Exposes the adapter's diff callback for tests. */
fun createWaveListDiffCallbackForTest(): DiffUtil.ItemCallback<CreateWaveListItem> = CreateWaveListDiffCallback()
