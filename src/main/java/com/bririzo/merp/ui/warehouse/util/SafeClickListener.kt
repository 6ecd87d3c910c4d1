/*
 * Forwards a click only once the interval has passed since the last forwarded click, and drops the
 * rest.
 */
package com.bririzo.merp.ui.warehouse.util

import android.os.SystemClock
import android.view.View

class SafeClickListener @JvmOverloads constructor(
    private val interval: Long = 1500L,
    private val onSafeClick: View.OnClickListener
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = SystemClock.elapsedRealtime()
        // Dropped clicks leave lastClickTime unchanged. With 1500, after a click accepted at 1000
        // ms, a click at 2000 is dropped and one at 2600 passes.
        if (currentTime - lastClickTime < interval) return
        lastClickTime = currentTime
        onSafeClick.onClick(v)
    }
}
