/*
 * Lists forecasted reservations. Each row is titled by the first non-empty of sale order, picking
 * or manufacturing order, and shows the customer and the forecast with its unit. An unreserve
 * button, hidden on v14-only servers, sends the picking or sale order id, its model name and the
 * item's move id to the Listener. The comparator never reports two items as the same, so each
 * submitted list replaces all rows instead of matching them.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.databinding.ListItemInfoForecastedBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.ForecastedItem
import com.bririzo.merp.util.ValueHelper

class ForecastedInfoAdapter(
    private val listener: Listener
) : ListAdapter<ForecastedItem, ForecastedInfoAdapter.ViewHolder>(ForecastedItemComparator) {

    interface Listener {
        fun onUnreserveClicked(id: ErpId, model: String, moveId: ErpId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ListItemInfoForecastedBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            listener
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! throws if the list holds a null item.
        val item = getItem(position)!!
        holder.bind(item)
    }

    private object ForecastedItemComparator : DiffUtil.ItemCallback<ForecastedItem>() {
        override fun areItemsTheSame(
            oldItem: ForecastedItem,
            newItem: ForecastedItem
        ): Boolean {
            // With false here, DiffUtil treats every old row as removed and every new row as
            // inserted.
            return false
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(
            oldItem: ForecastedItem,
            newItem: ForecastedItem
        ): Boolean {
            return false
        }
    }

    class ViewHolder(
        private val binding: ListItemInfoForecastedBinding,
        private val listener: Listener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(forecastedItem: ForecastedItem) {
            // The title takes the sale order first, then the picking, then the manufacturing
            // order.
            if (!ValueHelper.isEmpty(forecastedItem.saleOrder)) {
                binding.title.text = forecastedItem.saleOrder?.value
            } else if (!ValueHelper.isEmpty(forecastedItem.picking)) {
                binding.title.text = forecastedItem.picking?.value
            } else if (!ValueHelper.isEmpty(forecastedItem.mrpProduction)) {
                binding.title.text = forecastedItem.mrpProduction?.value
            }
            // The customer view is hidden when there is no customer, so recycled rows do not keep
            // an earlier value.
            if (!ValueHelper.isEmpty(forecastedItem.customer)) {
                binding.customer.visibility = View.VISIBLE
                binding.customer.setValue(forecastedItem.customer)
            } else {
                binding.customer.visibility = View.GONE
            }

            // The forecast is shown as its string form, followed by a space and the unit when a
            // unit is present.
            var forecast = forecastedItem.forecasted.toString()
            if (!ValueHelper.isEmpty(forecastedItem.uom)) {
                forecast = "$forecast ${forecastedItem.uom}"
            }
            binding.forecasted.setValue(forecast)

            // Returns early on these servers, so no click listener is set and the button stays
            // hidden.
            if (ErpService.getInstance().isV14Only) {
                binding.btnUnreserve.visibility = View.GONE
                return
            }

            // Picking takes precedence over sale order here, the reverse of the title order, and
            // each pairs the record id with its model name. An item linked only to a manufacturing
            // order gets null, so its button is hidden.
            val dataForUnreserve: Pair<ErpId, String>? = if (forecastedItem.picking?.key != null) {
                forecastedItem.picking!!.key!! to "stock.picking"
            } else if (forecastedItem.saleOrder?.key != null) {
                forecastedItem.saleOrder!!.key!! to "sale.order"
            } else {
                null
            }
            binding.btnUnreserve.visibility = if (dataForUnreserve != null) View.VISIBLE else View.GONE
            // The listener is set even when the button is hidden, and the null check keeps a click
            // from sending anything without a target record.
            binding.btnUnreserve.setOnClickListener {
                if (dataForUnreserve != null) {
                    listener.onUnreserveClicked(dataForUnreserve.first, dataForUnreserve.second, forecastedItem.moveId)
                }
            }
        }
    }
}
