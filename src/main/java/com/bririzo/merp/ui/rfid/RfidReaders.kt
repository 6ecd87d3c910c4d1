/*
 * Extends the RFID SDK's Readers so it is built with a given Context and transport and tied into
 * the SDK's IReaders singleton. Construction fills inherited fields, registers two broadcast
 * receivers on the stored context, then hands this instance to IReaders by reflection. One
 * receiver flags DataWedge scanner enable or disable results; the other turns Bluetooth bond and
 * ACL broadcasts into paired or unpaired callbacks.
 */
package com.bririzo.merp.ui.rfid

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.IReaders
import com.zebra.rfid.api3.Readers

internal class RfidReaders(
    context: Context,
    enumTransport: ENUM_TRANSPORT,
) : Readers() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra("COMMAND")?.let { command ->
                if (command == "com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN") {
                    intent.getStringExtra("COMMAND_IDENTIFIER")?.let { commandId ->
                        val result = intent.getStringExtra("RESULT")
                        // The flag is set only when a RESULT extra is present and the identifier
                        // is one of these two commands; other commands are ignored.
                        if(result != null && (commandId == "RFIDAPI3_ENABLE_SCANNER" || commandId == "RFIDAPI3_DISABLE_SCANNER")){
                            mScannerStatusReceived = true
                        }
                    }
                }
            }
        }
    }
    private val btReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // Actions outside ReadersBluetoothAction, and bond changes to states other than bonded
            // or none, map to null and are dropped here.
            val callback = intent.toReadersBluetoothCallback() ?: return
            val device =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE,
                        BluetoothDevice::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                }
                // An intent without a device extra dispatches nothing.
                device?.let { callback.dispatch(this@RfidReaders, it) }
        }
    }

    init {
        // These inherited fields must be set before initBroadcastReceivers, which registers
        // through m_scontext; a null context would register nothing.
        m_scontext = context
        m_senum_transport = enumTransport
        mReaders = this
        initBroadcastReceivers()
        // getInstance is invoked with a null receiver as a static method; a result that is not an
        // IReaders skips setreaderinterface.
        val result = IReaders::class.java
            .getDeclaredMethod("getInstance", Context::class.java)
            .apply { isAccessible = true }
            .invoke(null, context)
        (result as? IReaders)?.setreaderinterface(this)
    }

    override fun Dispose() {
        m_scontext?.unregisterReceiver(receiver)
        m_scontext?.unregisterReceiver(btReceiver)
        // An exception from the base Dispose is swallowed and m_scontext is cleared instead.
        runCatching { super.Dispose() }.recoverCatching { m_scontext = null }
    }

    private fun initBroadcastReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
        intentFilter.addCategory("android.intent.category.DEFAULT")
        val btIntentFilter = ReadersBluetoothAction.intentFilter()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receivers are registered as exported so broadcasts from other apps,
            // such as DataWedge results and system Bluetooth events, still arrive.
            m_scontext?.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
            m_scontext?.registerReceiver(btReceiver, btIntentFilter, Context.RECEIVER_EXPORTED)
        } else {
            m_scontext?.registerReceiver(receiver, intentFilter)
            m_scontext?.registerReceiver(btReceiver, btIntentFilter)
        }
    }

}
