/*
 * Turns the start and stop of whatever lifecycle it observes into foregrounded and backgrounded
 * calls on the delegate. The other callbacks only call super.
 */
package com.bririzo.merp.ui.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class AppLifeCycleObserver(private val lifecycleDelegate: LifeCycleDelegate) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        lifecycleDelegate.onAppForeGrounded()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        lifecycleDelegate.onAppBackGrounded()
    }
}
