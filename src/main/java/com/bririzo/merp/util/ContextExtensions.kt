package com.bririzo.merp.util

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.bririzo.merp.R

/**
 * Makes activity full screen
 */
fun Activity.fullscreen() {
    // insetsController exists only from API 30 (R), so older releases fall back to the deprecated
    // fullscreen window flag.
    if (SDK_INT >= Build.VERSION_CODES.R) {
        window?.insetsController?.hide(WindowInsets.Type.statusBars())
    } else {
        @Suppress("DEPRECATION")
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}

fun Context.getColorFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // Passing true follows attribute references to the final value. An attribute missing from the
    // theme leaves typedValue at its defaults, with data and resourceId both 0.
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

fun Context.getDrawableFromAttr(@AttrRes attr: Int): Drawable? {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return ContextCompat.getDrawable(this, typedValue.resourceId)
}

fun Context.getColorStateListFromAttr(@AttrRes attr: Int): ColorStateList {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return ColorStateList.valueOf(typedValue.data)
}

/**
 * Shows toast from string
 *
 * @param message toast text
 * @param long whether to show toast for longer time. Shows for short time when false. Default value is false.
 */
fun Context.showToast(message: String, long: Boolean = false) {
    Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/**
 * Shows toast from string resource
 *
 * @param resId message resource id
 * @param long whether to show toast for longer time. Shows for short time when false. Default value is false.
 */
fun Context.showToast(@StringRes resId: Int, long: Boolean = false) {
    Toast.makeText(this, resId, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/**
 * Creates a Snackbar and shows it with confirm button
 *
 * @param message message text
 * @param confirmLabel button string resource id
 * @param listener button click listener
 * @param duration number of milliseconds in showing snackbar
 */
@JvmOverloads
fun Activity.showConfirmSnackbar(
    message: String,
    @StringRes confirmLabel: Int = R.string.ok,
    listener: View.OnClickListener? = null,
    duration: Int = 5000
) {
    val content = window.decorView.findViewById<View>(android.R.id.content)
    // The explicit setDuration replaces LENGTH_INDEFINITE, so the snackbar hides after duration
    // milliseconds (5000 by default).
    Snackbar.make(content, message, Snackbar.LENGTH_INDEFINITE)
        .setDuration(duration)
        .setTextColor(Color.WHITE)
        .setAction(confirmLabel, listener ?: View.OnClickListener {})
        .show()
}

fun Activity.showSnackbar(message: String) {
    // Does nothing when the activity has no window or content view.
    window?.decorView?.findViewById<View>(android.R.id.content)?.let { content ->
        Snackbar.make(content, message, Snackbar.LENGTH_INDEFINITE)
            .setDuration(5000)
            .setTextColor(Color.WHITE)
            .show()
    }
}

fun View.showSnackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_INDEFINITE)
        .setDuration(5000)
        .setTextColor(Color.WHITE)
        .show()
}

/**
 * Hides keyboard
 */
fun Activity.hideKeyboard() {
    // Without a focused view there is no window token to pass, so nothing is hidden.
    currentFocus?.let {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            it.windowToken,
            0
        )
    }
}

/**
 * Hides keyboard
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
        windowToken,
        0
    )
}

/**
 * Plays audio based on resource id
 *
 * @param resId resource id
 */
fun Context.playSound(@RawRes resId: Int) {
    // create returns null when the resource can't be prepared, and then no sound plays. The player
    // releases itself once playback completes.
    MediaPlayer.create(this, resId)?.apply {
        setOnCompletionListener {
            it?.release()
        }
        start()
    }
}

/**
 * Scales by screen density, e.g. 16dp at density 2.0 gives 32px.
 */
fun Context.toPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
)
