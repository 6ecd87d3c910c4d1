package com.bririzo.merp.ui.rfid.handler

import android.view.KeyEvent
import androidx.lifecycle.DefaultLifecycleObserver
import com.bririzo.merp.util.RfidTagData

/**
 * As a DefaultLifecycleObserver it can be added to a Lifecycle, and every lifecycle callback
 * defaults to doing nothing.
 */
interface RfidHandler : DefaultLifecycleObserver {

    /**
     * Returning true marks the key event as consumed, and by default no event is consumed.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean = false

    suspend fun performInventory()

    suspend fun stopInventory()

    /**
     * Releases the hardware and software resources utilized by the RFID handler.
     */
    fun release()

    /**
     * Starts locating the tag with EPC [locateEpc].
     */
    suspend fun startLocateTag(locateEpc: String): Boolean

    /**
     * Stops locating the tag.
     */
    suspend fun stopLocateTag(): Boolean

    /**
     * Runs [action] with access to the tag identified by [epc], using [accessPassword].
     *
     * @param [epc] EPC string of the tag
     * @param [accessPassword] Access password as Long (0x00000000 to 0xFFFFFFFF)
     * @param [action] Suspend lambda to execute with tag access. Receives an [RfidTagAccess].
     * @return Result of the action, or null if access failed
     */
    suspend fun <T> withTagAccess(
        epc: String,
        accessPassword: Long,
        action: suspend (RfidTagAccess) -> T,
    ): T?

    suspend fun writeTag(oldTag: RfidTagData, newEpc: String): WriteTagResult
}
