/*
 * Turns tag-data broadcasts into a Flow of EltaliaRfidEvent values. Collecting eltaliaRfidEvents
 * registers a receiver that parses each Intent through toEltaliaRfidEvent and readRssi, and
 * cancelling the collection unregisters it. The predicates classify events by their dataType and
 * response codes.
 */
@file:JvmName("EltaliaRfidEventKt")

package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

// Successful events with data types 0, 1 and 2 carry inventory data.
// Data type 3 marks a single tag read.
internal fun EltaliaRfidEvent.isInventoryData(): Boolean =
    response == 0 && (dataType == 0 || dataType == 1 || dataType == 2)

/**
 * Ignores response, so a failed single read still counts as a tag read. Pair it with isSuccess.
 */
internal fun EltaliaRfidEvent.isTagRead(): Boolean = dataType == 3

internal fun EltaliaRfidEvent.isSuccess(): Boolean =
    response == 0 || response == 1

internal fun eltaliaRfidEvents(context: Context): Flow<EltaliaRfidEvent> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Other actions map to null and are dropped. trySend does not fail for capacity
            // because buffer(Channel.UNLIMITED) makes the channel unbounded.
            intent?.toEltaliaRfidEvent()?.let { trySend(it) }
        }
    }

    val filter = IntentFilter().apply {
        addAction("com.eltalia.rfidservice.SERVICE_TAG_DATA")
    }
    ContextCompat.registerReceiver(
        context,
        receiver,
        filter,
        ContextCompat.RECEIVER_EXPORTED,
    )

    awaitClose {
        // unregisterReceiver throws if the receiver is already unregistered, and runCatching
        // swallows that exception.
        runCatching { context.unregisterReceiver(receiver) }
    }
}.buffer(Channel.UNLIMITED)

/**
 * Missing int extras become -1, so they match none of the predicates above.
 */
internal fun Intent.toEltaliaRfidEvent(): EltaliaRfidEvent? =
    when (action) {
        "com.eltalia.rfidservice.SERVICE_TAG_DATA" -> EltaliaRfidEvent(
            dataType = getIntExtra("type", -1),
            response = getIntExtra("response", -1),
            epc = getStringExtra("EPC"),
            pc = getStringExtra("PC"),
            readData = getStringExtra("ReadData"),
            rssi = readRssi(),
        )
        else -> null
    }

// The RSSI extra may arrive either as a double or as an int.
internal fun Intent.readRssi(): Int? {
    if (!hasExtra("rssi")) return null
    // An int extra yields the NaN default here and falls through to the int read. A value of -55.7
    // becomes -55.
    val double = getDoubleExtra("rssi", Double.NaN)
    if (!double.isNaN()) return double.toInt()

    val int = getIntExtra("rssi", Int.MIN_VALUE)
    // Int.MIN_VALUE serves as the absent marker, so a stored Int.MIN_VALUE yields null.
    return if (int != Int.MIN_VALUE) int else null
}
