/*
 * Mirrors a watched text field into a shared atomic reference, replacing the stored string on
 * every edit.
 */
package com.bririzo.merp.ui.warehouse.framents

import com.bririzo.merp.ui.warehouse.views.SimpleTextWatcher
import java.util.concurrent.atomic.AtomicReference

internal class TrackingTextWatcher internal constructor(
    trackingRef: AtomicReference<String?>
) : SimpleTextWatcher() {
    private val trackingRef: AtomicReference<String?>

    init {
        this.trackingRef = trackingRef
    }

    /**
     * Stores the whole current text, not just the changed span given by start and count.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        trackingRef.set(s.toString())
    }
}
