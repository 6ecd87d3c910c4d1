/*
 * Lists customer records for selection, turning each ErpRecord into a Customer to show its name
 * and an address line. Rows reuse their binding through the view's tag. Loading takes two steps:
 * setPortion stores the next batch, then appendCachedData adds that batch to the adapter's items.
 */
package com.bririzo.merp.ui.warehouse.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.commonsware.cwac.adapter.EndlessAdapter
import com.bririzo.merp.R
import com.bririzo.merp.databinding.ListItemCustomerPickerBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.Customer
import com.bririzo.merp.util.ValueHelper

/**
 * An adapter which is used for customer selection.
 * The data that's used to display items is a list of ErpRecords.
 */
class CustomerPickerAdapter(context: Context) :
    ArrayAdapter<ErpRecord>(context, R.layout.list_item_customer_picker), EndlessAdapter {

    /**
     * Holds the latest batch until appendCachedData copies it in; it is not cleared afterwards, so
     * appending twice without a new portion adds the same records again.
     */
    private var mPortion: List<ErpRecord> = emptyList()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): android.view.View {
        val binding: ListItemCustomerPickerBinding
        val view: android.view.View
        // A new row stores its binding in the view tag, and a recycled row reads it back instead
        // of inflating again.
        if (convertView == null) {
            binding = ListItemCustomerPickerBinding.inflate(LayoutInflater.from(context), parent, false)
            view = binding.root.apply { tag = binding }
        } else {
            view = convertView
            binding = convertView.tag as ListItemCustomerPickerBinding
        }

        val record = getItem(position)
        val customer = Customer(record)

        binding.itemName.text = customer.name

        if (ValueHelper.isEmpty(customer.address)) {
            binding.itemAddress.visibility = android.view.View.GONE
        } else {
            var addressText = customer.address ?: ""
            // When the customer has a type, its name goes on a new line under the address.
            if (customer.type != null) {
                addressText = "$addressText\n${customer.type?.name}"
            }
            // Collapses blank lines into a space, so "Main St\n\nSpringfield" becomes "Main St
            // Springfield"; single line breaks stay.
            addressText = addressText.replace("\n\n", " ")
            binding.itemAddress.text = addressText
            binding.itemAddress.visibility = android.view.View.VISIBLE
        }

        return view
    }

    /**
     * Fetches nothing and returns false; records arrive only through setPortion.
     */
    override fun cacheInBackground(): Boolean {
        return false
    }

    override fun appendCachedData() {
        for (rec in mPortion) {
            add(rec)
        }
    }

    fun setPortion(portion: List<ErpRecord>) {
        mPortion = portion
    }
}
