package com.bririzo.merp.ui.error

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bririzo.merp.core.network.error.ErrorDispatcher

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bridge between [ErrorDispatcher] and Android UI surfaces. Activities/Fragments call
 * [observe] once to present the errors through the [SnackbarRenderer].
 *
 * Collection runs only while the lifecycle is at least STARTED.
 */
class SnackbarHostBinding(
    private val errorDispatcher: ErrorDispatcher,
    private val renderer: SnackbarRenderer,
) {
    /**
     * Call once per owner: each call starts another collector, so every error would render twice.
     * The Job allows cancelling early.
     */
    fun observe(owner: LifecycleOwner): Job =
        owner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so nothing renders into a
            // stopped host.
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                errorDispatcher.errors.collect { e ->
                    renderer.render(message = e.message, severity = e.severity, retry = e.retry)
                }
            }
        }
}
