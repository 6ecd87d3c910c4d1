package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import com.bririzo.merp.ui.rfid.handler.RssiScale
import com.bririzo.merp.ui.rfid.handler.WriteTagResult
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.SgtinUtils
import kotlin.time.Duration.Companion.seconds

private const val TAG = "EltaliaRfidHandler"

internal val CONNECTION_POLL_INTERVAL = 2.seconds

// Signal strength range used for EltaLia readers.
internal val ELTALIA_RSSI = RssiScale(min = -80, max = -30)

// Key code of the trigger button on EltaLia devices
private const val ELTALIA_TRIGGER_KEY_CODE = 545

private const val PC_LENGTH_BYTES = 2

internal suspend fun EltaliaRfidSdk.writeEpcWithPcWord(
    oldTag: RfidTagData,
    oldEpcBytes: ByteArray,
    newEpc: String,
    newEpcBytes: ByteArray,
): WriteTagResult {
    fun pcWordFrom(pc: String?): ByteArray? =
        pc?.let { EltaliaRfidCodec.pcWordFor(newEpcBytes, it) }

    // Derive the PC word for the new EPC from the scanned [oldTag] or, failing that,
    // from the PC word read from the tag, then write it together with the new EPC
    // to the EPC bank.
    val pcBytes = pcWordFrom(oldTag.pc)
        ?: pcWordFrom(readPcWord(oldEpcBytes))
        ?: return WriteTagResult.PcUnavailable

    // One write from the PC offset keeps PC and EPC consistent: a 12-byte EPC gives 14 bytes,
    // covering bytes 2–15. The old EPC addresses the tag, as that is what it still answers to.
    val result = writeTagData(
        epc = oldEpcBytes, // the tag currently reachable with this EPC
        accessPassword = null,
        bank = EltaliaMemoryBank.EPC,
        startByte = PC_START_BYTE,
        data = pcBytes + newEpcBytes,
    )

    if (result) {
        return WriteTagResult.Success(
            tag = oldTag.copy(
                epc = newEpc,
                sgtin = SgtinUtils.rfidTagToSgtin(newEpc),
                pc = EltaliaRfidCodec.bytesToHex(pcBytes),
            )
        )
    }

    return WriteTagResult.WriteError
}

/**
 * Null on failure, which makes the caller return PcUnavailable.
 */
private suspend fun EltaliaRfidSdk.readPcWord(epc: ByteArray): String? =
    readTagData(
        epc,
        null,
        EltaliaMemoryBank.EPC,
        PC_START_BYTE,
        PC_LENGTH_BYTES,
    )

/**
 * Bytes 0–1 of the EPC bank hold the CRC, so the PC word starts at byte 2.
 */
private const val PC_START_BYTE = 2

private const val KILL_PASSWORD_LENGTH_BYTES = 4

private const val KILL_PASSWORD_START_BYTE = 0
