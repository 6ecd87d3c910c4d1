/*
 * Installs a SafeClickListener with the default interval as the view's click handler.
 */
@file:JvmName("SafeClickListenerKt")

package com.bririzo.merp.ui.warehouse.util

import android.view.View

fun View.setOnSafeClickListener(listener: View.OnClickListener) {
    setOnClickListener(SafeClickListener(onSafeClick = listener))
}
