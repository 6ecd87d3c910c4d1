/*
 * Shows the view model's picture in the dialog. A bitmap appears together with its delete button,
 * while null restores the add-image placeholder and hides that button.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.graphics.Bitmap
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bririzo.merp.R
import kotlinx.coroutines.flow.FlowCollector

internal class PictureCollector(private val dialog: QualityCheckDialog): FlowCollector<Bitmap?>  {
    override suspend fun emit(value: Bitmap?) {
        if(value != null) {
            dialog.binding.picture.setImageBitmap(value)
            dialog.binding.btnDeletePicture.visibility = View.VISIBLE
        }
        else {
            dialog.binding.picture.setImageDrawable(
                ResourcesCompat.getDrawable(
                    dialog.resources,
                    R.drawable.ic_image_add,
                    null
                )
            )
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            dialog.binding.btnDeletePicture.visibility = View.GONE
        }
    }
}
