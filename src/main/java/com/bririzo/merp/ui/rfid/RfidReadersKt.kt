/*
 * Turns a Bluetooth broadcast Intent into the Readers callback to run, using the action's
 * ReadersBluetoothAction entry; RfidReaders' Bluetooth receiver dispatches the result.
 */
@file:JvmName("RfidReadersKt")

package com.bririzo.merp.ui.rfid

import android.bluetooth.BluetoothDevice
import android.content.Intent

private const val ANDROID_17_SDK_INT = 37

/**
 * The when over ReadersBluetoothAction has no else branch, so a new enum entry needs a mapping
 * here before this compiles.
 */
internal fun Intent.toReadersBluetoothCallback(): ReadersBluetoothCallback? =
    action?.let { ReadersBluetoothAction.fromAction(it) }?.let { action ->
        when (action) {
            // The bond state defaults to -1 when the extra is absent, so a missing extra or a
            // BOND_BONDING value yields null.
            ReadersBluetoothAction.BOND_STATE_CHANGED -> when (getIntExtra(
                BluetoothDevice.EXTRA_BOND_STATE,
                -1
            )) {
                BluetoothDevice.BOND_BONDED -> ReadersBluetoothCallback.PAIRED
                BluetoothDevice.BOND_NONE   -> ReadersBluetoothCallback.UNPAIRED
                else                        -> null
            }

            ReadersBluetoothAction.ACL_CONNECTED    -> ReadersBluetoothCallback.PAIRED

            ReadersBluetoothAction.ACL_DISCONNECTED -> ReadersBluetoothCallback.UNPAIRED
        }
    }
