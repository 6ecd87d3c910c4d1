package com.bririzo.merp.ui.util

import android.widget.ImageView
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.bririzo.merp.util.VolleyHelper

/**
 * A later (non-immediate) response without a bitmap is reported through onError, just like a request error, so callers
 * get one failure path.
 */
fun ImageView.loadImageUrl(
    url: String,
    onSuccess: () -> Unit = { },
    onError: () -> Unit = { }
) {
    val listener = object : ImageLoader.ImageListener {
        override fun onResponse(response: ImageLoader.ImageContainer?, isImmediate: Boolean) {
            val imageBitmap = response?.bitmap
            if (imageBitmap != null) {
                setImageBitmap(imageBitmap)
                onSuccess()
            } else if (!isImmediate) {
                onError()
            }
        }

        override fun onErrorResponse(error: VolleyError?) {
            onError()
        }
    }
    // Volley delivers both callbacks on the main thread, so the view is updated directly.
    VolleyHelper.getImageLoader().get(url, listener)
}
