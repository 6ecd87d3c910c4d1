/*
 * Builds Zebra RFID handlers and names the Bluetooth permissions to grant first. Unlike the other
 * providers it holds no connection, and each create call builds a new handler.
 */
package com.bririzo.merp.ui.rfid.provider.impl

import android.content.Context
import android.os.Build
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.rfid.handler.impl.zebra.ZebraRfidHandler
import com.bririzo.merp.ui.rfid.provider.RfidHandlerProvider

/**
 * Provider for Zebra RFID devices.
 */
class ZebraRfidHandlerProvider : RfidHandlerProvider {

    override fun requiredPermissions(): List<String> {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions from Android 12
        // (VERSION_CODES.S) on. Earlier versions need none here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            emptyList()
        }
    }

    override fun create(context: Context, listener: RfidListener): RfidHandler {
        // The application context is passed instead of the caller's context.
        return ZebraRfidHandler(
            context.applicationContext,
            listener
        )
    }
}
