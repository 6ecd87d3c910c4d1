/*
 * Names the Readers methods that handle a Bluetooth device being paired or unpaired, and dispatch
 * calls the chosen one on a Readers instance by reflection.
 */
package com.bririzo.merp.ui.rfid

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice

import com.zebra.rfid.api3.Readers

@SuppressLint("MissingPermission")
internal enum class ReadersBluetoothCallback(val method: String) {
    PAIRED("bluetoothDevicePaired"),
    UNPAIRED("bluetoothDeviceUnPaired");

    fun dispatch(readers: Readers, device: BluetoothDevice) {
        // getDeclaredMethod needs that exact name with one BluetoothDevice parameter declared on
        // Readers itself, or it throws NoSuchMethodException; isAccessible allows a non-public
        // method to be invoked.
        Readers::class.java.getDeclaredMethod(method, BluetoothDevice::class.java)
            .apply { isAccessible = true }
            .invoke(readers, device)
    }
}
