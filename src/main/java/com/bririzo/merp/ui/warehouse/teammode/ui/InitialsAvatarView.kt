package com.bririzo.merp.ui.warehouse.teammode.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bririzo.merp.R

/**
 * Avatar showing a participant's initials. An [AppCompatTextView] styled by
 * `bg_initials_avatar`; pass the full name to [setName] to render its up-to-two leading initials.
 */
class InitialsAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Centers the one or two initials inside the avatar background.
     */
    init {
        gravity = android.view.Gravity.CENTER
        // The background comes from the drawable; only the text colour is applied here.
        setBackgroundResource(R.drawable.bg_initials_avatar)
        setTextColor(ContextCompat.getColor(context, R.color.blue_50))
    }

    /** Renders the initials derived from [name] (see [initialsOf]). */
    fun setName(name: String?) {
        // A null or blank name yields empty text, leaving only the background visible.
        text = initialsOf(name)
    }
}
