package com.bririzo.merp.ui.rfid.handler.impl.eltalia

/**
 * EPC-bank filter pattern handed to the SDK.
 *
 *  - [startBit] / [lengthBits] are exposed as 16-bit (MSB, LSB) byte pairs.
 *  - [pattern] is the uppercase EPC hex.
 *  - [scheme] is the value the pattern was built with (the first EPC byte
 *    when produced by [EltaliaRfidCodec.locateFilterPattern]).
 */
data class EltaliaEpcFilterPattern(
    val startBit: Int,
    val lengthBits: Int,
    val scheme: Byte,
    val pattern: String,      // uppercase hex pattern
) {
    /**
     * Only the low 16 bits are kept: 96 bits gives MSB 0x00 and LSB 0x60, and anything above
     * 0xFFFF loses its high bits.
     */
    val startBitMsb: Byte get() = (startBit shr 8).toByte()
    val startBitLsb: Byte get() = startBit.toByte()
    val lengthBitsMsb: Byte get() = (lengthBits shr 8).toByte()
    val lengthBitsLsb: Byte get() = lengthBits.toByte()
}
