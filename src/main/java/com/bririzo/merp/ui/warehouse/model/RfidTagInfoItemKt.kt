/*
 * Binds an RfidTagInfoItem to a tag row. The text fields are filled through bindRfidTagItemState
 * first. The product image is then fetched asynchronously through Volley's shared ImageLoader. The
 * image view stays hidden when there is no image field, no product id, no bitmap or a load error.
 */
@file:JvmName("RfidTagInfoItemKt")

package com.bririzo.merp.ui.warehouse.model

import androidx.core.view.isVisible

import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.databinding.RfidTagItemBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.util.VolleyHelper

fun RfidTagInfoItem.getProductId(): ErpId? = rfidTagItemState.productId

fun RfidTagItemBinding.bindRfidTagInfoItem(
    item: RfidTagInfoItem,
) {
    bindRfidTagItemState(item.rfidTagItemState)

    val productId = item.getProductId()
    // An empty string counts as no image, so no request is made and the image view is just hidden.
    if (item.productImageMedium.isNullOrEmpty() || productId == null) {
        productImage.isVisible = false
        return
    }

    //download image by url
    val imageUrl = ErpService.getInstance().dataService.createBinaryImageUrl(
        "product.product", item.productImageMedium, productId
    )

    VolleyHelper.getImageLoader().get(imageUrl, object: ImageLoader.ImageListener {
        override fun onResponse(imageContainer: ImageLoader.ImageContainer?, isImmediate: Boolean) {
            // Volley may call onResponse twice: first immediately with a null bitmap when the
            // image is not cached, then again once it arrives. So the view is hidden first and
            // shown on the later call.
            val productBitmap = imageContainer?.bitmap
            if (productBitmap != null) {
                productImage.setImageBitmap(productBitmap)
                productImage.isVisible = true
            } else
                productImage.isVisible = false
        }

        override fun onErrorResponse(error: VolleyError?) {
            productImage.isVisible = false
        }
    })
}
