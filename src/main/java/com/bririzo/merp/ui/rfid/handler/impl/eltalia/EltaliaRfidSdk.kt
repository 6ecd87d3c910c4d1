package com.bririzo.merp.ui.rfid.handler.impl.eltalia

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
    suspend fun setSoftScanTrigger(enabled: Boolean): Boolean
    suspend fun setIncludedEpcFilter(pattern: EltaliaEpcFilterPattern): Boolean
    suspend fun enableSgtinEpcEncoding(): Boolean
    suspend fun setFilterDuplicate(enabled: Boolean): Boolean
    suspend fun setContinuousScanMode(): Boolean

    suspend fun enableDeviceTrigger(enabled: Boolean): Boolean
    /**
     * Only meaningful after a call that returned null or false.
     */
    suspend fun lastError(): String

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
