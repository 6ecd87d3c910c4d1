/*
 * Resolves the image sources met while rendering HTML into a TextView. Inline base64 data is
 * decoded and shrunk on a background dispatcher. Any other source is appended to the stored server
 * URL and loaded through the shared Volley ImageLoader. getDrawable returns an empty placeholder
 * at once and fills it later. Filling it sizes the image to the optional width and reassigns the
 * TextView text, so the view lays out again.
 */
package com.bririzo.merp.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Base64
import android.widget.TextView
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * ImageGetter implementation which can be used to load images described by URLs relative to Odoo
 * server.
 */
class OdooImageGetter(private val textView: TextView,
                      private val coroutineScope: CoroutineScope,
                      private val width: Int? = null) : Html.ImageGetter {
    override fun getDrawable(source: String?): Drawable? {
        source ?: return null

        // Everything after the first "base64," is taken as the payload, whatever prefix comes
        // before it.
        val base64Source = if (source.contains("base64,")) {
            source.substringAfter("base64,")
        } else null

        val drawablePlaceholder = BitmapDrawablePlaceHolder()

        if (base64Source != null) {
            val displayMetrics = textView.resources.displayMetrics
            // Decode and store the bitmap
            coroutineScope.launch(Dispatchers.Default) {
                var bitmap = bitmapFromBase64(base64Source)

                bitmap?.let {
                    // Scale down when larger than the screen height or the target width
                    val ratio = min(it.height.toFloat() / displayMetrics.heightPixels,
                        it.width.toFloat() / (width ?: displayMetrics.widthPixels))
                    // Because min is used, the image shrinks only when both the height and the
                    // width exceed their limits. For example, a 3000x4000 image with width 1000
                    // and a screen height of 2000 gives min(2, 3) = 2, so the image becomes
                    // 1500x2000.
                    if (ratio > 1f) {
                        bitmap = Bitmap.createScaledBitmap(it,
                            (it.width / ratio).roundToInt(), (it.height / ratio).roundToInt(), true)
                    }
                }

                // The placeholder is assigned on Main because its setter updates the TextView.
                launch (Dispatchers.Main) {
                    drawablePlaceholder.drawable = BitmapDrawable(textView.resources, bitmap)
                }
            }
        } else {
            // Download image
            val serverUrl = ErpPreference.getServerUrl(textView.context) + source
            val imageLoader = VolleyHelper.getImageLoader()
            // Volley can answer immediately with a null bitmap when nothing is cached; the null
            // check skips that call and waits for the later one.
            imageLoader.get(serverUrl, object : ImageLoader.ImageListener {
                override fun onResponse(response: ImageLoader.ImageContainer?,
                                        isImmediate: Boolean) {
                    response?.let {
                        it.bitmap?.let {bitmap ->
                            drawablePlaceholder.drawable = BitmapDrawable(textView.resources,
                                bitmap)
                        }
                    }
                }

                // On failure the placeholder stays empty and draws nothing.
                override fun onErrorResponse(error: VolleyError?) {
                    // do nothing
                }
            })
        }
        return drawablePlaceholder
    }

    /**
     * Gives the TextView a drawable to use before the real image is ready.
     */
    private inner class BitmapDrawablePlaceHolder : BitmapDrawable() {

        /**
         * Actual Drawable to display.
         */
        var drawable: Drawable? = null
            set(value) {
                field = value
                if (field == null) return
                // Calculating bounds based on given width
                var (newWidth, newHeight) = value!!.intrinsicWidth to value.intrinsicHeight
                // With width 300 and a 600x400 image, the ratio is 1.5, so the bounds become
                // 300x200 and the aspect ratio is kept.
                width?.apply {
                    val ratio = value.intrinsicWidth.toFloat() / value.intrinsicHeight
                    newWidth = this
                    newHeight = (this / ratio).toInt()
                }
                // Setting bounds to internal drawable
                value.setBounds(0, 0, newWidth, newHeight)
                // Setting bounds to self
                setBounds(0, 0, newWidth, newHeight)
                // Invalidating textView
                textView.text = textView.text
            }

        /**
         * Draws nothing until the drawable is set.
         */
        override fun draw(canvas: Canvas) = drawable?.draw(canvas) ?: Unit
    }
}

private fun bitmapFromBase64(base64: String): Bitmap? {
    // An invalid payload makes decode throw; undecodable bytes make this return null.
    val bytes = Base64.decode(base64, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
