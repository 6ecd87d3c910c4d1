package com.bririzo.merp.ui.rfid.handler.impl.eltalia

import android.content.Context
import android.view.KeyEvent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.ui.rfid.handler.RfidHandler
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.rfid.handler.RfidTagAccess
import com.bririzo.merp.ui.rfid.handler.RssiScale
import com.bririzo.merp.ui.rfid.handler.WriteTagResult
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.rfidTagToSgtin
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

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
                tag = newEpc,
                sgtin = newEpc.rfidTagToSgtin(),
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

/**
 * [RfidHandler] for Eltalia devices. Inventory, locate, tag writes and tag
 * access all run through the [EltaliaRfidSdk] of the device handle obtained
 * from [EltaliaRfidConnection], and only while the reader is connected.
 */
class EltaliaRfidHandler(
    internal val context: Context,
    private val listener: RfidListener,
    internal val connection: EltaliaRfidConnection,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : RfidHandler {

    /**
     * Holds the connect coroutine so that release can cancel it.
     */
    private var job: Job? = null

    private val triggerPressed = AtomicBoolean(false)

    @Volatile
    internal var deviceHandle: EltaliaRfidDeviceHandle? = null

    @Volatile
    internal var connected = false

    @Volatile
    internal var locateFilter: EltaliaEpcFilterPattern? = null

    @Volatile
    internal var scanning = false

    override fun onCreate(owner: LifecycleOwner) {
        // Open the device each time the lifecycle resumes; pausing closes it again.
        job = owner.lifecycleScope.launch(ioDispatcher) {
            observeWhileResumed(owner)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    // ── Operations ──────────────────────────────────────────────────────────

    override suspend fun performInventory() {
        // Set before the device check so that a reconnect resumes scanning through
        // applyDesiredState even if the reader is offline now.
        scanning = true
        withConnectedDevice { it.setSoftScanTrigger(true) }
    }

    override suspend fun stopInventory() {
        scanning = false
        withConnectedDevice { it.setSoftScanTrigger(false) }
    }

    override suspend fun writeTag(oldTag: RfidTagData, newEpc: String): WriteTagResult {
        // Invalid hex fails with InvalidEpc before the connection is checked, so it takes
        // precedence over NotConnected.
        val epcOld = EltaliaRfidCodec.hexToBytes(oldTag.tag) ?: return WriteTagResult.InvalidEpc
        val epcNew = EltaliaRfidCodec.hexToBytes(newEpc) ?: return WriteTagResult.InvalidEpc
        return withConnectedDevice {
            it.writeEpcWithPcWord(oldTag, epcOld, newEpc, epcNew)
        } ?: WriteTagResult.NotConnected
    }

    override suspend fun startLocateTag(locateEpc: String): Boolean {
        // An unusable EPC returns false without changing any locate or scanning state.
        val pattern = EltaliaRfidCodec.locateFilterPattern(locateEpc) ?: return false
        // Arm the include filter and reuse the shared inventory trigger; the
        // active filter limits tag callbacks to this pattern. A failed filter
        // apply leaves `locateFilter` untouched, keeping the state consistent
        // with what's actually running in the SDK.
        return withConnectedDevice {
            // The filter is pushed before the trigger starts, so the first callbacks are already
            // filtered.
            val pushed = it.setIncludedEpcFilter(pattern)
            if (pushed) {
                locateFilter = pattern
                scanning = true
                it.setSoftScanTrigger(true)
            }
            pushed
        } ?: false
    }

    override suspend fun stopLocateTag(): Boolean {
        // Cleared before the device check so that a later reconnect does not re-arm the locate
        // filter.
        locateFilter = null
        scanning = false
        // Stop the shared trigger and clear the include filter.
        return withConnectedDevice {
            // The trigger stops before the filter is cleared, so no unfiltered inventory runs in
            // between.
            it.setSoftScanTrigger(false)
            it.setIncludedEpcFilter(null)
            true
        } ?: false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the Eltalia trigger key is handled.
        if (event.keyCode != ELTALIA_TRIGGER_KEY_CODE) return false
        when (event.action) {
            KeyEvent.ACTION_DOWN ->
                if (triggerPressed.compareAndSet(false, true)) listener.handleTriggerPress(true)
            KeyEvent.ACTION_UP ->
                if (triggerPressed.compareAndSet(true, false)) listener.handleTriggerPress(false)
        }
        // Every action of key 545 is consumed, including ones other than down and up.
        return true
    }

    override fun release() {
        // Only the connect coroutine is cancelled. The handle and the state flags keep their
        // values.
        job?.cancel()
        job = null
    }

    override suspend fun <T> withTagAccess(
        epc: String,
        accessPassword: Long,
        action: suspend (RfidTagAccess) -> T,
    ): T? {
        val epcBytes = EltaliaRfidCodec.hexToBytes(epc) ?: return null
        val apw = EltaliaRfidCodec.accessPasswordToBytes(accessPassword)
        // accessPassword != 0 but conversion returns null → invalid input.
        if (accessPassword != 0L && apw == null) return null
        return withConnectedDevice { action(EltaliaTagAccess(it, epcBytes, apw)) }
    }

    // ── Helpers ─────────────────────────────────────────────────────────────

    /**
     * Runs [block] with the [EltaliaRfidSdk] of the current
     * [EltaliaRfidDeviceHandle]. Returns null if there is no device handle
     * or the reader isn't connected.
     */
    private suspend fun <T> withConnectedDevice(block: suspend (EltaliaRfidSdk) -> T): T? {
        val device = deviceHandle
        if (device == null || !connected) return null
        return device.use(block)
    }

    internal fun releaseTriggerIfPressed() {
        if (triggerPressed.compareAndSet(true, false)) {
            listener.handleTriggerPress(false)
        }
    }

    /**
     * Re-queries the reader's connection state and notifies the listener when
     * it changed.
     */
    internal suspend fun syncConnectionState(device: EltaliaRfidDeviceHandle) {
        val nowConnected = device.use { sdk ->
            val isConnected = sdk.isConnected()
            // (Re)apply the reader configuration on every new connection.
            if (isConnected && !connected) applyDesiredState(sdk)
            isConnected
        }
        // The listener hears only real changes, so repeated syncs with the same state stay silent.
        if (nowConnected == connected) return
        // Updated only after the use block, so its `!connected` check still sees the old state and
        // the configuration is reapplied only on a false-to-true change.
        connected = nowConnected
        if (nowConnected) {
            listener.connected()
        } else {
            // Connection broke mid-gesture — release the trigger state so the
            // next press is a clean rising edge.
            releaseTriggerIfPressed()
            listener.disconnected()
        }
    }

    private suspend fun applyDesiredState(sdk: EltaliaRfidSdk) {
        if (!sdk.applyInventoryConfiguration()) {
            Logger.e(TAG, "failed to apply inventory configuration")
        }
        // Keep the active locate filter armed across reconnects before scanning
        // resumes, preserving locate behavior through a momentary disconnect.
        sdk.setIncludedEpcFilter(locateFilter)
        // Restore the scanning state from before the reconnect.
        sdk.setSoftScanTrigger(scanning)
    }

    /**
     * Per-tag inventory callback. Outside locate mode each tag is forwarded to
     * the listener; in locate mode only the EPC matching the locate filter
     * produces a relative-distance update.
     *
     * @param pcHex PC word as hex, or null when it isn't available; forwarded as-is.
     */
    internal fun onInventoryData(epcHex: String?, pcHex: String?, rssi: Int?) {
        // Callbacks with a null or empty EPC are dropped.
        if (epcHex.isNullOrEmpty()) return
        val epcUpper = epcHex.uppercase()
        // Read once so that the branch and the pattern comparison use the same filter, even if a
        // locate call changes it concurrently.
        val activeLocateFilter = locateFilter
        if (activeLocateFilter == null) {
            val tagData = RfidTagData(
                tag = epcUpper,
                sgtin = epcUpper.rfidTagToSgtin(),
                rssi = rssi?.toShort() ?: 0,
                pc = pcHex,
            )
            listener.handleRfidTagData(listOf(tagData))
        } else if (rssi != null && epcUpper == activeLocateFilter.pattern) {
            listener.handleTagRelativeDistance(ELTALIA_RSSI.toPercent(rssi).toShort())
        }
    }

    /**
     * [RfidTagAccess] backed by the SDK, scoped to one tag.
     */
    internal class EltaliaTagAccess(
        private val sdk: EltaliaRfidSdk,
        private val epc: ByteArray,
        private val accessPassword: ByteArray?,
    ) : RfidTagAccess {

        // The kill password is at the start of the Reserved bank.
        override suspend fun readKillPassword(): Long? {
            val hex = sdk.readTagData(
                epc = epc,
                accessPassword = accessPassword,
                bank = EltaliaMemoryBank.RESERVED,
                startByte = KILL_PASSWORD_START_BYTE,
                lengthBytes = KILL_PASSWORD_LENGTH_BYTES,
            ) ?: return null
            return EltaliaRfidCodec.passwordFromHex(hex)
        }

        override suspend fun writeKillPassword(killPassword: Long): Boolean {
            val data = EltaliaRfidCodec.passwordToBytes(killPassword) ?: return false
            return sdk.writeTagData(
                epc = epc,
                accessPassword = accessPassword,
                bank = EltaliaMemoryBank.RESERVED,
                startByte = KILL_PASSWORD_START_BYTE,
                data = data,
            )
        }

        override suspend fun kill(killPassword: Long): Boolean {
            val killPwBytes = EltaliaRfidCodec.passwordToBytes(killPassword) ?: return false
            return sdk.killTag(epc, killPwBytes)
        }
    }
}

