/*
 * Runs onStart when the lifecycle is created and onFinish once, on the first draw of the owner's
 * view tree after it starts. setup registers an observer. On ON_START, that observer takes the
 * view tree of a Fragment's view or an Activity's decor view and attaches a one-shot draw
 * listener. The listener's callback removes the lifecycle observer and then calls onFinish. If the
 * owner is neither type, or the fragment has no view yet, no listener is attached and onFinish is
 * not called from that start.
 */
package com.bririzo.merp.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class UntilFirstDrawTracer(
    private val lifecycle: Lifecycle,
    private val onStart: () -> Unit,
    private val onFinish: () -> Unit,
) {

    fun setup() {
        lifecycle.addObserver(FirstDrawObserver())
    }

    private inner class FirstDrawObserver : DefaultLifecycleObserver {

        private var onFirstDrawListener: OnFirstDrawListener? = null

        override fun onCreate(owner: LifecycleOwner) {
            onStart()
        }

        override fun onStart(owner: LifecycleOwner) {
            val viewTreeObserver = when (owner) {
                is Fragment -> {
                    owner.view?.viewTreeObserver
                }
                is Activity -> {
                    owner.window.decorView.viewTreeObserver
                }
                else -> {
                    null
                }
            }
            viewTreeObserver?.let {
                val newOnDrawListener = OnFirstDrawListener(viewTreeObserver = it) {
                    // OnFirstDrawListener will dispose itself
                    lifecycle.removeObserver(this)
                    onFinish()
                }
                onFirstDrawListener = newOnDrawListener
                it.addOnDrawListener(newOnDrawListener)
            }
        }
    }

    private class OnFirstDrawListener(
        private val viewTreeObserver: ViewTreeObserver,
        private val onFinish: () -> Unit,
    ) : ViewTreeObserver.OnDrawListener {

        private var firstDrawHappened = false

        override fun onDraw() {
            if (!firstDrawHappened) {
                firstDrawHappened = true
                onFinish()
                // Removal is posted instead of done here because the observer is dispatching draws
                // right now, and ViewTreeObserver rejects removing an OnDrawListener from inside
                // onDraw.
                Handler(Looper.getMainLooper()).post {
                    dispose()
                }
            }
        }

        fun dispose() {
            // By the time the posted task runs the observer may be dead, and calling it then
            // throws.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnDrawListener(this)
            }
        }
    }
}
