/*
 * Adapts the legacy Eltalia RfidManager to the EltaliaRfidSdk interface, turning each SDK call
 * into a Boolean or nullable result. Configuration setters go through ok, which compares the
 * returned int with S_OK, while write and kill check a DeviceResponse through isSuccess. A read
 * has two parts: the direct read call only starts the operation, and the data arrives later as an
 * event on the shared events flow. So readTagData must subscribe before firing the read, then wait
 * for the first tag-read event within readTimeout. Private extensions translate memory banks and
 * EPC filters into SDK types.
 */
package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import com.eltalia.rfidapi2.rfidclass.ClResult
import com.eltalia.rfid.DeviceResponse
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme
import com.eltalia.rfid.RFIDMemoryBank
import com.eltalia.rfid.RFIDMode
import com.eltalia.rfid.RfidEpcFilter
import com.eltalia.rfid.ScanMode
import com.eltalia.rfidapi2.rfidclass.SwitchMode
import com.eltalia.rfidapi2.rfidclass.WorkMode
import com.eltalia.rfidapi.RfidManager
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Default for readTimeout: readTagData waits up to five seconds for the read event before giving
 * up with null.
 */
internal val DEFAULT_READ_TIMEOUT = 5.seconds

/**
 * [EltaliaRfidSdk] over the legacy Eltalia `RfidManager`.
 *  - SDK calls are wrapped so that a throw surfaces as a failure (`false` / `null`)
 *    rather than propagating.
 *  - An SDK int result counts as success only when it equals the value of `S_OK`.
 *
 * @param readTimeout how long to await the tag read event.
 */
class EltaliaRfidSdkLegacy(
    private val manager: RfidManager,
    private val events: SharedFlow<EltaliaRfidEvent>,
    private val readTimeout: Duration = DEFAULT_READ_TIMEOUT,
) : EltaliaRfidSdk {

    override suspend fun isConnected(): Boolean =
        runCatching { manager.GetConnectionStatus() }.getOrDefault(false)

    override suspend fun setUhfReaderMode(): Boolean =
        ok { manager.SetSwitchMode(SwitchMode.UHFRFIDReader) }

    override suspend fun setMultiTagWorkMode(): Boolean =
        ok { manager.SetWorkMode(WorkMode.MultiTagMode) }

    override suspend fun setContinuousScanMode(): Boolean =
        ok { manager.SetScanMode(ScanMode.Continuous) }

    override suspend fun setInventoryRfidMode(): Boolean =
        ok { manager.SetRFIDMode(RFIDMode.Inventory) }

    /**
     * The SDK takes an int flag here, so true becomes 1 and false becomes 0.
     */
    override suspend fun setFilterDuplicate(enabled: Boolean): Boolean =
        ok { manager.SetFilterDuplicate(if (enabled) 1 else 0) }

    /**
     * Reads the current recognized encodings first and writes only when SGTIN-96 and SGTIN-198 are
     * not both on. For example, if the get returns S_OK with only SGTIN96 true, both flags are set
     * and the code returned by the set call decides the result. A non-S_OK get code is returned
     * unchanged, so no write is attempted and the result is false.
     */
    override suspend fun enableSgtinEpcEncoding(): Boolean = runCatching {
        // Both flags start false, so any flag the get call leaves untouched counts as disabled and
        // leads to a write.
        val scheme = EPCEncodingScheme().apply {
            SGTIN96 = false
            SGTIN198 = false
        }
        var code = manager.GetRecognizedEPCEncoding(scheme)
        if (code == ClResult.S_OK.value) {
            if (scheme.SGTIN96 && scheme.SGTIN198) {
                code = ClResult.S_OK.value
            } else {
                scheme.SGTIN96 = true
                scheme.SGTIN198 = true
                code = manager.SetRecognizedEPCEncoding(scheme)
            }
        }
        code
    }.getOrNull() == ClResult.S_OK.value

    override suspend fun enableDeviceTrigger(enabled: Boolean): Boolean =
        ok { manager.EnableDeviceTrigger(enabled) }

    override suspend fun setSoftScanTrigger(on: Boolean): Boolean =
        ok { manager.SoftScanTrigger(on) }

    /**
     * A null pattern is not an error; it sends the disabled filter to the SDK.
     */
    override suspend fun setIncludedEpcFilter(pattern: EltaliaEpcFilterPattern?): Boolean =
        runCatching {
            manager.SetIncludedEPCFilter(pattern?.toSdkFilter() ?: disabledSdkFilter())
        }
            .getOrNull() == ClResult.S_OK.value

    override suspend fun readTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        lengthBytes: Int,
    ): String? = coroutineScope {
        // Subscribe (UNDISPATCHED → runs to its first suspension before any SDK
        // call) so the read's event isn't missed, then fire the direct read.
        val answer = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeoutOrNull(readTimeout) {
                // Takes the first tag-read event after subscribing, whether or not that read
                // succeeded, and skips any other kind of event. Success is checked only after the
                // event arrives.
                events.first { it.isTagRead() }
            }
        }
        val fired = runCatching {
            // Only starts the read, since the data itself comes back through events. S_OK here
            // means only that the request was accepted.
            manager.RFIDDirectReadTagByEPC(accessPassword, epc, bank.toSdkBank(), startByte, lengthBytes, 3)
        }.getOrNull() == ClResult.S_OK.value

        // When the read was not accepted, no event will come. The waiter is cancelled at once so
        // that coroutineScope does not stay open until the timeout.
        if (!fired) {
            answer.cancel()
            return@coroutineScope null
        }
        val event = answer.await()
        // Null results from a timeout, where withTimeoutOrNull yields null, and also from an
        // unsuccessful event. Only a successful event's readData is returned.
        if (event == null || !event.isSuccess()) null else event.readData
    }

    override suspend fun writeTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        data: ByteArray,
    ): Boolean = runCatching {
        // Unlike the setters, the direct write reports a DeviceResponse, so success is judged by
        // isSuccess rather than by S_OK.
        manager.RFIDDirectWriteTagByEPC(accessPassword, epc, bank.toSdkBank(), startByte, 3, data).isSuccess
    }.getOrDefault(false)

    override suspend fun killTag(epc: ByteArray, killPassword: ByteArray): Boolean =
        runCatching { manager.RFIDDirectKillTag(killPassword, epc).isSuccess }.getOrDefault(false)

    override suspend fun lastError(): String? = runCatching { manager.GetLastError() }.getOrNull()

    override suspend fun release() {
        // The result is discarded, so release never throws to its caller.
        runCatching { manager.Release() }
    }

    /** Runs an SDK int setter, mapping a returned `S_OK` to `true`; anything else / a throw → `false`. */
    private fun ok(call: () -> Int): Boolean = runCatching(call).getOrNull() == ClResult.S_OK.value

    /**
     * Both OperationSuccess and OperationFinish count as success, and every other response counts
     * as failure.
     */
    private val DeviceResponse.isSuccess: Boolean
        get() = this == DeviceResponse.OperationSuccess || this == DeviceResponse.OperationFinish

    /**
     * This when is used as a value, so it must be exhaustive: adding an EltaliaMemoryBank entry
     * requires a new branch here.
     */
    private fun EltaliaMemoryBank.toSdkBank(): RFIDMemoryBank = when (this) {
        EltaliaMemoryBank.RESERVED -> RFIDMemoryBank.Reserved
        EltaliaMemoryBank.EPC -> RFIDMemoryBank.EPC
    }

    /** The SDK's filter struct for this pattern, enabled. */
    private fun EltaliaEpcFilterPattern.toSdkFilter(): RfidEpcFilter = RfidEpcFilter().apply {
        // Setting Enable to 1 is what makes the filter active, whereas disabledSdkFilter relies on
        // SetIneffective instead.
        Enable = 1
        Scheme = scheme
        Startbit_MSB = startBitMsb
        Startbit_LSB = startBitLsb
        PatternLength_MSB = lengthBitsMsb
        PatternLength_LSB = lengthBitsLsb
        EPCPattern1 = pattern
        EPCPattern2 = ""
    }

    /** A disabled filter, used to clear a prior included filter. */
    private fun disabledSdkFilter(): RfidEpcFilter = RfidEpcFilter().apply { SetIneffective() }
}
