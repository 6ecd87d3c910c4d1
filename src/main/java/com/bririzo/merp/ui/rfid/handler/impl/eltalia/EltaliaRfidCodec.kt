package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import java.util.Locale

/**
 * Pure parsing/encoding helpers used around the [EltaliaRfidSdk] surface.
 */
internal object EltaliaRfidCodec {

    /**
     * Parse a hex string into a byte array, or return null if the input is
     * malformed.
     *
     * @param hex  Even-length hex string (case-insensitive). Empty input
     *             returns null.
     */
    fun hexToBytes(hex: String): ByteArray? {
        if (hex.isEmpty() || hex.length % 2 != 0) return null
        val out = ByteArray(hex.length / 2)
        for (i in out.indices) {
            val pair = hex.substring(i * 2, i * 2 + 2)
            // Each two-char pair is parsed on its own, and one bad pair makes the whole result
            // null.
            val byte = pair.toIntOrNull(HEX_RADIX) ?: return null
            out[i] = byte.toByte()
        }
        return out
    }

    /**
     * Render [bytes] as an uppercase contiguous hex string with no separators.
     */
    fun bytesToHex(bytes: ByteArray): String =
        bytes.joinToString(separator = "", postfix = "") { "%02X".format(Locale.ROOT, it) }

    /**
     * Encode a 32-bit password as a 4-byte big-endian array.
     *
     * @return 4-byte big-endian array, or null if `password` doesn't fit
     *         in 32 bits.
     */
    fun passwordToBytes(password: Long): ByteArray? {
        // Rejects negatives and anything above 0xFFFFFFFF, e.g. 0x1_0000_0000.
        if (password and UINT32_MASK != password) return null
        val out = ByteArray(PASSWORD_LENGTH_BYTES)
        for (i in out.indices) {
            // Shifts run 24, 16, 8, 0, so 0x12345678 becomes 12 34 56 78.
            val shift = (PASSWORD_LENGTH_BYTES - 1 - i) * BITS_PER_BYTE
            out[i] = (password ushr shift).toByte()
        }
        return out
    }

    /**
     * Map an access password to its byte form, or `null` when the password
     * is `0` (no password set).
     */
    fun accessPasswordToBytes(accessPassword: Long): ByteArray? =
        if (accessPassword == 0L) null else passwordToBytes(accessPassword)

    /**
     * Parse a 32-bit password from the first 8 hex chars of [hex],
     * ignoring whitespace.
     *
     * @return the parsed value, or null if fewer than 8 hex chars remain
     *   or they are not valid hex.
     */
    fun passwordFromHex(hex: String): Long? {
        val clean = hex.filterNot { it.isWhitespace() }
        if (clean.length < PASSWORD_LENGTH_HEX_CHARS) return null
        // Eight hex chars always fit in a Long, so the result stays within 0..0xFFFFFFFF, and
        // chars past the eighth are ignored.
        return clean.take(PASSWORD_LENGTH_HEX_CHARS).toLongOrNull(HEX_RADIX)
    }

    /**
     * Build a filter pattern that matches [epcHex] in the EPC bank,
     * starting at bit 0 and covering `epcHex.length * 4` bits. The first
     * EPC byte is used as the scheme.
     *
     * @param epcHex  EPC to lock on, case-insensitive.
     * @return fully-populated pattern, or null if the EPC is not valid hex
     *         or longer than 256 bits.
     */
    fun locateFilterPattern(epcHex: String): EltaliaEpcFilterPattern? {
        val epcBytes = hexToBytes(epcHex) ?: return null
        // Counted from the string, which hexToBytes has forced to even length, so this equals
        // bytes * 8: 24 chars give 96 bits.
        val lengthBits = epcHex.length * BITS_PER_HEX_CHAR
        // 256 bits is 64 hex chars.
        if (lengthBits > MAX_FILTER_BITS) return null
        // first() cannot fail here because hexToBytes rejects empty input.
        return EltaliaEpcFilterPattern(
            startBit = 0,
            lengthBits = lengthBits,
            scheme = epcBytes.first(),
            pattern = epcHex.uppercase(),
        )
    }

    /**
     * Compute the PC word for a tag carrying [epc], based on the PC word
     * currently on the tag.
     *
     * The EPC length in words is stamped into `PC[15:11]`. Bits 0x0600 of
     * the current PC are always kept; the low attribute byte is kept only
     * while the 0x0100 bit is clear.
     *
     * @param epc           the raw EPC bytes.
     * @param currentPcHex  PC word currently on the tag; whitespace is
     *                      ignored and the first 4 hex chars are used.
     * @return 2-byte big-endian PC as `[msb, lsb]`, or null when the
     *  EPC is empty, odd-length or longer than 30 bytes, or the PC hex
     *  is too short or malformed.
     */
    fun pcWordFor(epc: ByteArray, currentPcHex: String): ByteArray? {
        // The EPC must be whole 16-bit words; 30 bytes is 15 words, and 15 shl 11 is 0x7800.
        if (epc.isEmpty() || epc.size % 2 != 0 || epc.size > MAX_EPC_BYTES) return null
        val cleanPc = currentPcHex.filterNot { it.isWhitespace() }
        if (cleanPc.length < PC_HEX_CHARS) return null
        val pcInt = cleanPc
            .take(PC_HEX_CHARS)
            .toIntOrNull(HEX_RADIX)
            ?: return null
        // When 0x0100 is set, the low byte is dropped.
        val preserveMask = if (pcInt and PC_TOGGLE_MASK == 0) {
            PC_TAG_BITS_MASK or PC_ATTRIBUTE_MASK
        } else {
            PC_TAG_BITS_MASK
        }
        // Bits 0xF800 and 0x0100 are never inherited, so the old length is always replaced.
        val inheritedBits = pcInt and preserveMask
        val epcWords = epc.size / 2 // 2 bytes per word
        // For PC "3400" and a 12-byte EPC, 0x0400 or (6 shl 11) = 0x3400.
        val value = inheritedBits or (epcWords shl PC_LENGTH_SHIFT)
        return byteArrayOf((value ushr BITS_PER_BYTE).toByte(), value.toByte())
    }
}

private const val PASSWORD_LENGTH_BYTES = 4

private const val PASSWORD_LENGTH_HEX_CHARS = 8

private const val PC_TOGGLE_MASK = 0x0100

private const val UINT32_MASK = 0xFFFFFFFFL

private const val PC_HEX_CHARS = 4

private const val PC_ATTRIBUTE_MASK = 0xFF

private const val PC_TAG_BITS_MASK = 0x0600

private const val PC_LENGTH_SHIFT = 11

/** Largest EPC, in bytes, that fits the PC length field. */
private const val MAX_EPC_BYTES = 30

private const val MAX_FILTER_BITS = 256

private const val BITS_PER_BYTE = 8

private const val BITS_PER_HEX_CHAR = 4

private const val HEX_RADIX = 16
