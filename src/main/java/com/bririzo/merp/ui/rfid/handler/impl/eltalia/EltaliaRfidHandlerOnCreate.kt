/*
 * Runs one connected session per RESUMED period; leaving RESUMED cancels it, so its finally-block
 * cleanup runs.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun EltaliaRfidHandler.observeWhileResumed(owner: LifecycleOwner) {
    owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        runConnectedSession()
    }
}
