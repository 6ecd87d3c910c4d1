package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import com.eltalia.rfidapi2.RfidManager2
import com.eltalia.rfidapi2.rfidclass.EPCEncodingScheme
import com.eltalia.rfid.RFIDMemoryBank
import com.eltalia.rfid.RFIDMode
import com.eltalia.rfid.RfidEpcFilter
import com.eltalia.rfid.ScanMode
import com.eltalia.rfidapi2.rfidclass.SwitchMode
import com.eltalia.rfidapi2.rfidclass.WorkMode
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.remote.getOrNull

/**
 * [EltaliaRfidSdk] backed by `RfidManager2`.
 *
 * Every SDK call captures thrown exceptions; calls returning an SDK result code report
 * success only when that code is zero.
 */
class EltaliaRfidSdkV2(
    private val manager: RfidManager2
) : EltaliaRfidSdk {

    // region Connection

    override suspend fun isConnected(): Boolean {
        val result = try {
            Try.Success(manager.connectionStatus)
        } catch (e: Throwable) {
            Try.Error(e)
        }
        // A status read that throws reports the reader as not connected.
        return result.getOrDefault(false)
    }

    // endregion

    // region Mode configuration

    override suspend fun setUhfReaderMode(): Boolean =
        ok { manager.setSwitchMode(SwitchMode.UHFRFIDReader) }

    override suspend fun setMultiTagWorkMode(): Boolean =
        ok { manager.setWorkMode(WorkMode.MultiTagMode) }

    override suspend fun setContinuousScanMode(): Boolean =
        ok { manager.setScanMode(ScanMode.Continuous) }

    override suspend fun setInventoryRfidMode(): Boolean =
        ok { manager.setRFIDMode(RFIDMode.Inventory) }

    override suspend fun setFilterDuplicate(enabled: Boolean): Boolean =
        ok { manager.setFilterDuplicate(if (enabled) 1 else 0) }

    // endregion

    // region EPC encoding, triggers

    // Enables SGTIN-96 and SGTIN-198 recognition unless both are already enabled.
    override suspend fun enableSgtinEpcEncoding(): Boolean {
        // Both flags start false, so any field the read leaves untouched counts as not enabled and
        // gets written.
        return (try {
            val recognized = EPCEncodingScheme()
            recognized.SGTIN96 = false
            recognized.SGTIN198 = false

            var result = manager.getRecognizedEPCEncoding(recognized)
            // A failed read returns its nonzero code unchanged, and nothing is written.
            if (result == RESULT_OK) {
                if (recognized.SGTIN96 && recognized.SGTIN198) {
                    result = RESULT_OK
                } else {
                    // The object read back is written again, so only these two flags differ from
                    // what the reader reported.
                    recognized.SGTIN96 = true
                    recognized.SGTIN198 = true
                    result = manager.setRecognizedEPCEncoding(recognized)
                }
            }
            Try.Success(result)
        } catch (e: Throwable) {
            Try.Error(e)
        }).getOrNull() == RESULT_OK
    }

    override suspend fun enableDeviceTrigger(enabled: Boolean): Boolean =
        ok { manager.enableDeviceTrigger(enabled) }

    override suspend fun setSoftScanTrigger(on: Boolean): Boolean =
        ok { manager.softScanTrigger(on) }

    // endregion

    // region Inventory filtering

    // A null pattern disables the included-EPC filter.
    override suspend fun setIncludedEpcFilter(pattern: EltaliaEpcFilterPattern?): Boolean =
        ok {
            // The SDK is never given null; a missing pattern becomes an ineffective filter
            // instead.
            manager.setIncludedEPCFilter(pattern?.toSdkFilter() ?: disabledSdkFilter())
        }

    // endregion

    // region Direct access

    // Returns null when the read fails or yields an empty result.
    override suspend fun readTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        lengthBytes: Int
    ): String? {
        val read = try {
            val result = manager.rfidDirectReadTagByEPC(
                accessPassword,
                epc,
                bank.toSdkBank(),
                startByte,
                lengthBytes,
                3,
                DIRECT_OP_TIMEOUT_MS
            )
            // An empty result becomes null, so callers cannot tell it apart from a failed or
            // thrown read.
            Try.Success(result?.takeIf { it.isNotEmpty() })
        } catch (e: Throwable) {
            Try.Error(e)
        }
        return read.getOrNull()
    }

    override suspend fun writeTagData(
        epc: ByteArray,
        accessPassword: ByteArray?,
        bank: EltaliaMemoryBank,
        startByte: Int,
        data: ByteArray
    ): Boolean = ok {
        manager.rfidDirectWriteTagByEPC(
            accessPassword,
            epc,
            bank.toSdkBank(),
            startByte,
            3,
            data,
            DIRECT_OP_TIMEOUT_MS
        )
    }

    override suspend fun killTag(epc: ByteArray, killPassword: ByteArray): Boolean =
        ok { manager.rfidDirectKillTag(killPassword, epc, DIRECT_OP_TIMEOUT_MS) }

    // endregion

    // region Diagnostics & lifecycle

    override suspend fun lastError(): String? {
        val result = try {
            Try.Success(manager.lastError)
        } catch (e: Throwable) {
            Try.Error(e)
        }
        // Null when reading the error throws, as well as when the SDK has none.
        return result.getOrNull()
    }

    // Failures during release are ignored.
    override suspend fun release() {
        try {
            manager.release()
            Try.Success(Unit)
        } catch (e: Throwable) {
            Try.Error(e)
        }
    }

    // endregion

    // region Internal plumbing

    /**
     * Executes an SDK return-code call, capturing thrown exceptions. A thrown call counts
     * as a failure.
     */
    private inline fun ok(call: () -> Int): Boolean {
        val result = try {
            Try.Success(call())
        } catch (e: Throwable) {
            Try.Error(e)
        }
        return result.getOrNull() == RESULT_OK
    }

    /** Maps the wrapper bank enum onto the SDK's `RFIDMemoryBank`. */
    private fun EltaliaMemoryBank.toSdkBank(): RFIDMemoryBank = when (this) {
        EltaliaMemoryBank.RESERVED -> RFIDMemoryBank.Reserved
        EltaliaMemoryBank.EPC -> RFIDMemoryBank.EPC
    }

    /** Builds an enabled SDK EPC filter from the pattern. */
    private fun EltaliaEpcFilterPattern.toSdkFilter(): RfidEpcFilter = RfidEpcFilter().apply {
        // 1 marks this filter as active, in contrast to the ineffective filter built for a null
        // pattern.
        Enable = 1
        Scheme = scheme
        Startbit_MSB = startBitMsb
        Startbit_LSB = startBitLsb
        PatternLength_MSB = lengthBitsMsb
        PatternLength_LSB = lengthBitsLsb
        EPCPattern1 = pattern
        EPCPattern2 = ""
    }

    /** Builds a filter marked ineffective, which disables EPC filtering. */
    private fun disabledSdkFilter(): RfidEpcFilter =
        RfidEpcFilter().apply { SetIneffective() }

    // endregion
}

/**
 * Zero is the only SDK result code treated as success.
 */
private const val RESULT_OK = 0

// Timeout for direct tag memory operations, in milliseconds.
private const val DIRECT_OP_TIMEOUT_MS = 5000
