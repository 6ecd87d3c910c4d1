/*
 * Inflated block showing a title and a name, whose manual search button opens a model picker for
 * choosing one record. The host must call setManualSearchListener to supply the model, the domain
 * filter and the result listener; until then, this view sets no action on the button.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bririzo.merp.databinding.ReturnScanButtonLayoutBinding
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment

class ReturnLocationButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding: ReturnScanButtonLayoutBinding

    init {
        binding = ReturnScanButtonLayoutBinding
            .inflate(LayoutInflater.from(context), this, true)
    }

    fun setTitle(text: String) {
        binding.itemTitle.text = text
    }

    fun setName(name: String) {
        binding.itemName.text = name
    }

    /**
     * Each click builds a new picker with setIsWOReturn(true) and shows it under DIALOG_TAG. The
     * view's context must be an AppCompatActivity, or the cast throws a ClassCastException.
     */
    fun setManualSearchListener(
        model: String,
        domain: Array<Any>,
        listener: ModelPickerDialogFragment.SinglePickerListener
    ) {
        binding.manualSearchButton.root.setOnClickListener {
            ModelPickerDialogFragment.newInstance(model, domain).apply {
                setSinglePickerListener(listener)
                setIsWOReturn(true)
                show(
                    (this@ReturnLocationButtonView.context as AppCompatActivity).supportFragmentManager,
                    DIALOG_TAG
                )
            }
        }
    }

    companion object {
        const val DIALOG_TAG = "ReturnLocationButtonView.Dialog"
    }
}
