package com.bririzo.merp.ui.rfid.handler

/**
 * Tag access operations.
 * All password values are stored as Long but intended as 32-bit words.
 */
interface RfidTagAccess {
    /**
     * Kills the tag using [killPassword].
     * @return true on success
     */
    suspend fun kill(killPassword: Long): Boolean

    /**
     * The tag's kill password, or null if unavailable.
     */
    suspend fun readKillPassword(): Long?

    /**
     * Programs the tag's kill password. Returns true on success.
     */
    suspend fun writeKillPassword(killPassword: Long): Boolean
}
