/*
 * Image button that swaps its tint, background tint and image when selected, and its tints when
 * disabled, using optional values from XML attributes. The tint, background tint and drawable
 * present at construction are kept as defaults and restored when the special state ends. Each
 * special value applies only if its attribute was given; otherwise that part is left alone.
 */
package com.bririzo.merp.ui.warehouse.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import com.bririzo.merp.R

class SelectableImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private val tintSelected: ColorStateList?
    private val backgroundTintSelected: ColorStateList?
    private val drawableSelected: Drawable?

    private val tintDisabled: ColorStateList?
    private val backgroundTintDisabled: ColorStateList?

    private val defaultTint: ColorStateList?
    private val defaultBackgroundTint: ColorStateList?
    private val defaultDrawable: Drawable?

    init {
        // Attributes are read only when attrs exist. Without them, every custom value is null and
        // the button behaves like a plain one.
        val attrArray =
            context.theme?.takeIf { attrs != null }
                ?.obtainStyledAttributes(attrs, R.styleable.SelectableImageButton, defStyleAttr, 0)

        tintSelected = attrArray
            ?.getColorStateList(R.styleable.SelectableImageButton_tintSelected)

        backgroundTintSelected = attrArray
            ?.getColorStateList(R.styleable.SelectableImageButton_backgroundTintSelected)

        drawableSelected = attrArray
            ?.getDrawable(R.styleable.SelectableImageButton_srcSelected)

        tintDisabled = attrArray
            ?.getColorStateList(R.styleable.SelectableImageButton_tintDisabled)

        backgroundTintDisabled = attrArray
            ?.getColorStateList(R.styleable.SelectableImageButton_backgroundTintDisabled)

        attrArray?.recycle()

        // Read after the superclass applied the XML tint and src, so these are the resting values.
        // A tint or image set later is replaced whenever a toggle restores the defaults.
        defaultTint = imageTintList
        defaultBackgroundTint = backgroundTintList
        defaultDrawable = drawable
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // While the button is disabled, a defined disabled tint wins, so selection leaves it in
        // place. setEnabled reapplies the selected tint later if the button is still selected.
        if (tintSelected != null && (isEnabled || tintDisabled == null))
            imageTintList = if (selected) tintSelected else defaultTint

        if (backgroundTintSelected != null && (isEnabled || backgroundTintDisabled == null))
            backgroundTintList = if (selected) backgroundTintSelected else defaultBackgroundTint

        if (drawableSelected != null)
            setImageDrawable(if (selected) drawableSelected else defaultDrawable)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        tintDisabled
            ?.let {
                imageTintList =
                    if (enabled)
                        if (tintSelected != null && isSelected)
                            tintSelected
                        else
                            defaultTint
                    else
                        it
            }

        backgroundTintDisabled
            ?.let {
                backgroundTintList =
                    if (enabled)
                        if (backgroundTintSelected != null && isSelected)
                            backgroundTintSelected
                        else
                            defaultBackgroundTint
                    else
                        it
            }
    }
}
