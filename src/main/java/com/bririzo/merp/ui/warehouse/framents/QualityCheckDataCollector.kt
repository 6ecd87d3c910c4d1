/*
 * Keeps the quality-check dialog in step with each QualityCheckData the flow emits. Each emission
 * hides the keyboard, fills the product, title, note and additional-note views, then picks which
 * input controls and action buttons to show from the test type and whether the check is done. The
 * view state comes only from the latest value, since every view is set or hidden again each time.
 * The test-type branches below each set all seven input controls.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.ui.warehouse.model.QualityCheck
import com.bririzo.merp.ui.warehouse.model.QualityCheckData
import com.bririzo.merp.ui.warehouse.model.TestType
import com.bririzo.merp.util.OdooImageGetter
import com.bririzo.merp.util.hideKeyboard
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class QualityCheckDataCollector(
    private val dialog: QualityCheckDialog,
    private val scope: CoroutineScope,
) : FlowCollector<QualityCheckData> {

    override suspend fun emit(value: QualityCheckData) {
        // Destructuring is positional, so the order of names here must follow the component order
        // of QualityCheckData. The first and tenth components are ignored.
        val (_, title, titleRef, note, extraNote, productPair, isDone, measurementUnit, measurement, _, type) = value
        dialog.requireActivity().hideKeyboard()

        // Setting an empty string rather than skipping clears text left over from an earlier
        // check.
        dialog.binding.additionalNote.setText(extraNote ?: "")
        productPair?.let {
            dialog.binding.product.text = it.value
            dialog.binding.product.visibility = View.VISIBLE
        } ?: run {
            dialog.binding.product.visibility = View.GONE
        }

        when {
            // Both parts present gives the title joined by one space, so "A" and "B" show as "A
            // B". A title with an empty ref falls to the next case.
            !title.isNullOrEmpty() && !titleRef.isNullOrEmpty() -> {
                dialog.binding.title.text = "$title $titleRef"
                dialog.binding.title.visibility = View.VISIBLE
            }

            !title.isNullOrBlank() -> {
                dialog.binding.title.text = title
                dialog.binding.title.visibility = View.VISIBLE
            }

            else -> dialog.binding.title.visibility = View.GONE
        }
        if(!note.isNullOrEmpty()) {
            dialog.binding.note.visibility = View.VISIBLE
            // The note is HTML and is rendered in compact mode. Images are loaded by
            // OdooImageGetter, which gets the dialog's lifecycle scope and the scroll view's width
            // as it is at this moment. No tag handler is passed.
            dialog.binding.note.text = HtmlCompat.fromHtml(
                note,
                HtmlCompat.FROM_HTML_MODE_COMPACT,
                OdooImageGetter(
                    dialog.binding.note,
                    dialog.lifecycleScope,
                    dialog.binding.scrollView.width,
                ),
                null
            )
        } else {
            dialog.binding.note.visibility = View.GONE
        }

        // A null type or one not in the supported list goes to the else branch, which hides every
        // input control.
        if (type != null && QualityCheck.getSupportedTestTypes().contains(type)) {
            when (type) {
                TestType.PICTURE -> {
                    dialog.binding.picture.visibility = View.VISIBLE
                    dialog.binding.measurement.visibility = View.GONE
                    dialog.binding.measurementUnit.visibility = View.GONE

                    // A done check hides its action buttons, so it can no longer be changed from
                    // here.
                    dialog.binding.btnValidate.visibility =
                        if (isDone) View.GONE else {
                            View.VISIBLE
                        }
                    dialog.binding.btnPass.visibility = View.GONE
                    dialog.binding.btnFail.visibility = View.GONE

                    dialog.binding.btnAddPicture.visibility =
                        if (isDone) View.GONE else View.VISIBLE
                }

                TestType.PASS_FAIL -> {
                    dialog.binding.picture.visibility = View.GONE
                    dialog.binding.btnAddPicture.visibility = View.GONE

                    dialog.binding.measurement.visibility = View.GONE
                    dialog.binding.measurementUnit.visibility = View.GONE

                    dialog.binding.btnValidate.visibility = View.GONE

                    dialog.binding.btnPass.visibility =
                        if (isDone) View.GONE else {
                            View.VISIBLE
                        }
                    dialog.binding.btnFail.visibility =
                        if (isDone) View.GONE else {
                            View.VISIBLE
                        }
                }

                TestType.MEASURE -> {
                    dialog.binding.picture.visibility = View.GONE
                    dialog.binding.btnAddPicture.visibility = View.GONE

                    dialog.binding.measurement.visibility = View.VISIBLE
                    // The value is shown with exactly two decimals, so 3.14159 becomes "3.14" and
                    // 2 becomes "2.00".
                    dialog.binding.measurement.setText(DecimalFormat("0.00").format(measurement))
                    val measuringUnit = measurementUnit
                    // The unit label is shown only when there is a unit. Otherwise it is hidden so
                    // no old unit stays on screen.
                    if (!measuringUnit.isNullOrEmpty()) {
                        dialog.binding.measurementUnit.text = measuringUnit
                        dialog.binding.measurementUnit.visibility = View.VISIBLE
                    } else {
                        dialog.binding.measurementUnit.visibility = View.GONE
                    }

                    dialog.binding.btnValidate.visibility =
                        if (isDone) View.GONE else {
                            View.VISIBLE
                        }

                    dialog.binding.btnPass.visibility = View.GONE
                    dialog.binding.btnFail.visibility = View.GONE
                }

                // Text and instruction checks show no input of their own, only the validate button
                // while the check is not done.
                TestType.TEXT, TestType.INSTRUCTIONS -> {
                    dialog.binding.picture.visibility = View.GONE
                    dialog.binding.btnAddPicture.visibility = View.GONE

                    dialog.binding.measurement.visibility = View.GONE
                    dialog.binding.measurementUnit.visibility = View.GONE

                    dialog.binding.btnValidate.visibility =
                        if (isDone) View.GONE else {
                            View.VISIBLE
                        }
                    dialog.binding.btnPass.visibility = View.GONE
                    dialog.binding.btnFail.visibility = View.GONE
                }
            }
        } else {
            dialog.binding.measurement.visibility = View.GONE
            dialog.binding.measurementUnit.visibility = View.GONE
            dialog.binding.picture.visibility = View.GONE
            dialog.binding.btnAddPicture.visibility = View.GONE
            dialog.binding.btnValidate.visibility = View.GONE
            dialog.binding.btnPass.visibility = View.GONE
            dialog.binding.btnFail.visibility = View.GONE
        }
    }
}
