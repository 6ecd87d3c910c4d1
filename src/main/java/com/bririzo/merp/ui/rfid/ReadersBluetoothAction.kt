/*
 * Lists the Bluetooth broadcast actions the RFID reader layer listens for, each with an optional
 * minimum SDK level; intentFilter builds the filter a receiver registers with, and fromAction maps
 * a received action string back to its entry.
 */
package com.bririzo.merp.ui.rfid

import android.content.IntentFilter
import android.os.Build

internal enum class ReadersBluetoothAction(
    val action: String,
    private val minSdk: Int = 0,
) {
    /**
     * Entries with the default minSdk of 0 are always registered.
     */
    BOND_STATE_CHANGED("android.bluetooth.device.action.BOND_STATE_CHANGED"),
    ACL_CONNECTED("android.bluetooth.device.action.ACL_CONNECTED"),
    ACL_DISCONNECTED("android.bluetooth.device.action.ACL_DISCONNECTED");

    companion object {

        fun intentFilter(sdkInt: Int = Build.VERSION.SDK_INT) =
            IntentFilter().apply {
                // An entry is kept only when sdkInt >= minSdk, so an entry with minSdk 33 would be
                // left out on sdkInt 31.
                entries
                    .filter { sdkInt >= it.minSdk }
                    .forEach { addAction(it.action) }
            }

        /**
         * Returns null for any action string not listed here.
         */
        fun fromAction(action: String) =
            entries.firstOrNull { it.action == action }
    }
}
