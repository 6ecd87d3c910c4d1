/*
 * Adds a lifecycle-bound back callback that lets a BackPressHandler consume the press or else pass
 * it on to the dispatcher.
 */
@file:JvmName("BackPressHandlerKt")

package com.bririzo.merp.ui.util

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addCallback
import androidx.lifecycle.LifecycleOwner

fun OnBackPressedDispatcher.addBackPressHandler(
        owner: LifecycleOwner,
        handler: BackPressHandler
) {
    val dispatcher = this
    addCallback(owner) {
        val wasHandled = handler.handle()
        if (wasHandled) return@addCallback

        // Disabling this callback first makes the re-dispatch skip it and go to other callbacks or
        // the default action. The finally block re-enables it even if that throws.
        isEnabled = false
        try {
            dispatcher.onBackPressed()
        } finally {
            isEnabled = true
        }
    }
}

fun ComponentActivity.addBackPressHandler(handler: BackPressHandler) {
    onBackPressedDispatcher.addBackPressHandler(this, handler)
}
