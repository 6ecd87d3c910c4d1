/*
 * Lists billing products in a RecyclerView in ascending order of each ProductSku's sequence,
 * showing title, description and either an assigned label or a formatted price. The constructor
 * copies the map's keys into a sorted list that defines row positions. Binding looks up each row's
 * ProductDetails in the map by that key and checks the active purchases. A row tap hands that
 * row's details to the supplied consumer.
 */
package com.bririzo.merp.ui.activation.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.annimon.stream.function.Consumer
import com.bririzo.merp.R
import com.bririzo.merp.billing.ProductSku
import com.bririzo.merp.billing.remote.model.TokenStatus

import java.util.Collections

class ProductSkuAdapter(
    private val mContext: Context,
    private val mProducts: HashMap<ProductSku, ProductDetails>,
    private val activePurchase: List<Purchase>,
    private val mConsumer: Consumer<ProductDetails>
) : RecyclerView.Adapter<ProductSkuAdapter.ViewHolder>() {

    /**
     * Holds exactly the keys of mProducts, so its size always equals getItemCount and each index
     * maps to one map entry.
     */
    private val mSkus: ArrayList<ProductSku> = ArrayList(mProducts.keys)

    init {
        // Ascending by sequence, so sequences 3, 1, 2 become 1, 2, 3. Collections.sort is stable,
        // so equal sequences keep the map's iteration order.
        Collections.sort(mSkus) { lhs, rhs -> if ((lhs.sequence) > (rhs.sequence)) 1 else if (lhs.sequence < rhs.sequence) -1 else 0 }
    }

    fun getItem(position: Int): ProductSku {
        return mSkus[position]
    }

    private fun getSkuDetails(productSku: ProductSku): ProductDetails? {
        return mProducts[productSku]
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val productName: TextView
        val productDescription: TextView
        val productPrice: TextView

        init {
            productName = itemView.findViewById(R.id.sku_name)
            productDescription = itemView.findViewById(R.id.sku_description)
            productPrice = itemView.findViewById(R.id.sku_price)
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not when the holder is built,
                // because one holder is rebound to different positions as rows recycle.
                val skuDetails = mProducts[mSkus[adapterPosition]]
                mConsumer.accept(skuDetails)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductSkuAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.list_item_product_sku, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductSkuAdapter.ViewHolder, position: Int) {
        val product = getItem(position)
        val skuDetails = getSkuDetails(product)
        holder.productName.setText(product.skuTitle)
        if (skuDetails != null) {
            holder.productDescription.text = skuDetails.description
        } else {
            // Cleared explicitly so a recycled holder does not keep an earlier row's description.
            holder.productDescription.text = null
        }

        var status = TokenStatus.UNKNOWN
        // A product counts as assigned when the first product id of any active purchase equals its
        // sku. Otherwise status stays UNKNOWN.
        for(p in activePurchase) {
            if(product.sku == p.products[0]) {
                status = TokenStatus.ASSIGNED
            }
        }

        // Status is only ever UNKNOWN or ASSIGNED at this point, so a row shows either the
        // assigned string or the first pricing phase of the first subscription offer. A missing
        // ProductDetails leaves the price text null.
        when (status) {
            TokenStatus.ASSIGNED -> holder.productPrice.setText(R.string.token_status_assigned)
            TokenStatus.USED -> {}
            TokenStatus.AVAILABLE -> holder.productPrice.setText(R.string.token_status_available)
            TokenStatus.INVALID -> holder.productPrice.text = skuDetails?.let { it.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice }
            TokenStatus.UNKNOWN -> holder.productPrice.text = skuDetails?.let { it.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice }
            else -> holder.productPrice.text = skuDetails?.let { it.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice }
        }
    }

    override fun getItemCount(): Int {
        return mProducts.size
    }
}
