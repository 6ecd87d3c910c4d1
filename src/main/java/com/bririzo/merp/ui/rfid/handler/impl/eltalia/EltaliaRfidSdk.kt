package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import android.content.Context
import android.os.Build
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.util.Logger
import com.eltalia.rfidapi.RfidManager
import com.eltalia.rfidapi2.RfidManager2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

/**
 * The surface of the EltaLia reader that [EltaliaRfidHandler] needs.
 *
 * Read/write/kill operations return `null`/`false` on failure; [lastError] describes
 * the reason.
 */
interface EltaliaRfidSdk {

    suspend fun isConnected(): Boolean

    /**
     * Each configuration call returns whether the reader accepted the setting.
     */
    suspend fun setUhfReaderMode(): Boolean
    suspend fun setInventoryRfidMode(): Boolean
    suspend fun setMultiTagWorkMode(): Boolean
    suspend fun setSoftScanTrigger(on: Boolean): Boolean
    suspend fun setIncludedEpcFilter(pattern: EltaliaEpcFilterPattern?): Boolean
    suspend fun enableSgtinEpcEncoding(): Boolean
    suspend fun setFilterDuplicate(enabled: Boolean): Boolean
    suspend fun setContinuousScanMode(): Boolean

    suspend fun enableDeviceTrigger(enabled: Boolean): Boolean
    /**
     * Only meaningful after a call that returned null or false.
     */
    suspend fun lastError(): String?

    /**
     * Reads [lengthBytes] bytes from [bank] starting at [startByte] of the tag with [epc].
     */
    suspend fun readTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        lengthBytes: Int,
    ): String?

    suspend fun writeTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        data: ByteArray,
    ): Boolean

    suspend fun killTag(epc: ByteArray, killPassword: ByteArray): Boolean

    suspend fun release()
}

/**
 * Creates a [EltaliaRfidSdk] instance wrapping the Eltalia RFID SDK.
 *
 * Single factory for both Eltalia SDK generations. The factory picks
 * the right implementation from [Build.VERSION.SDK_INT] (`>= TIRAMISU`
 * → V2 SDK, otherwise legacy), so call sites don't have to branch.
 *
 * Runs the SDK initialization on [ioDispatcher].
 *
 * @param context Application or activity context used to initialize the SDK.
 * @param events Shared flow for tag scans emitted by the underlying SDK.
 *        Forwarded to [EltaliaRfidSdkLegacy]. Ignored by the V2 path.
 * @param ioDispatcher Dispatcher used for SDK initialization.
 * @return A [EltaliaRfidSdk] for this device, or null on init failure.
 */
suspend fun createEltaLiaRfidSdk(
    context: Context,
    events: SharedFlow<EltaliaRfidEvent>,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
): EltaliaRfidSdk? = withContext(ioDispatcher) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Any exception from the manager init or the wrapper constructor collapses to null, so
        // callers see one failure signal. The V2 path never receives events.
        Try
            .catching { RfidManager2.initInstance(context) }
            .andThen { Try.catching { EltaliaRfidSdkV2(it) } }
            .getOrNull()
    } else {
        // Pre-TIRAMISU devices take the legacy manager, and only this path forwards events.
        Try
            .catching { RfidManager.InitInstance(context) }
            .andThen { Try.catching { EltaliaRfidSdkLegacy(it, events) } }
            .getOrNull()
    }
}

/**
 * Applies Eltalia's tunings for the inventory flow. Each call is
 * best-effort: a failing step is logged and the remaining steps still run.
 *
 * @return true only if every call succeeded; false if any failed.
 *         The error of each failed step is logged via [Logger] from within
 *         the helper [applyAll].
 */
suspend fun EltaliaRfidSdk.applyInventoryConfiguration(): Boolean = applyAll(
    "setUhfReaderMode" to ::setUhfReaderMode,
    "setMultiTagWorkMode" to ::setMultiTagWorkMode,
    "setContinuousScanMode" to ::setContinuousScanMode,
    "setInventoryRfidMode" to ::setInventoryRfidMode,
    "setFilterDuplicate" to { setFilterDuplicate(false) },
    "enableDeviceTrigger" to { enableDeviceTrigger(false) },
    "enableSgtinEpcEncoding" to ::enableSgtinEpcEncoding,
)

/**
 * Steps run one at a time, in argument order, on the caller's coroutine.
 */
private suspend fun EltaliaRfidSdk.applyAll(
    vararg steps: Pair<String, suspend () -> Boolean>,
): Boolean {
    // Starts true, so an empty step list reports success. Once cleared it is never set back.
    var ok = true
    // There is no early exit: a failed step does not stop the later ones.
    steps.forEach { (name, step) ->
        if (!step()) {
            // Read right after the failing step, before any later step runs.
            val error = lastError()
            Logger.e(TAG, "$name failed: $error")
            ok = false
        }
    }
    return ok
}

const val DIRECT_OP_RETRY_COUNT = 3
const val FILTER_DUPLICATE_OFF = 0
const val FILTER_DUPLICATE_ON = 1
const val FILTER_ENABLED: Byte = 1

private const val TAG = "EltaliaRfidSdk"
