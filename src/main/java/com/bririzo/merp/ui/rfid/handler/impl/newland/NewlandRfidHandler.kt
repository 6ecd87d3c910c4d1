/*
 * Drives a Newland UHF reader through the host lifecycle and gives the base handler blocking calls
 * for inventory, locate, EPC write and tag access. onCreate acquires the manager from the
 * connection and wraps it in a NewlandUhfFilter. onResume registers two broadcast receivers and
 * loads or connects the module on a single-thread executor. onPause stops inventory, drops any
 * locate filter and unregisters the receivers. Tag broadcasts are handed to the executor and
 * become either a relative-distance value while locating or a list of tag data otherwise, and
 * targeted operations narrow the reader to one EPC through the shared filter.
 */
package com.bririzo.merp.ui.rfid.handler.impl.newland

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.elmeno.uhf.lib.TagInfo
import com.elmeno.uhf.lib.UHFManager
import com.elmeno.uhf.lib.UHFReader
import com.elmeno.uhf.lib.UHFReader.BANK_TYPE
import com.elmeno.uhf.lib.UHFReader.READER_STATE
import com.bririzo.merp.ui.rfid.handler.BlockingRfidHandler
import com.bririzo.merp.ui.rfid.handler.BlockingRfidTagAccess
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.rfidTagToSgtin
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of [BlockingRfidHandler] for Newland Handhelds.
 */
class NewlandRfidHandler internal constructor(
    private val context: Context,
    private val listener: RfidListener,
    private val connection: NewlandUhfManagerConnection,
) : BlockingRfidHandler() {

    /**
     * Created in onCreate and nulled in release. Module loading and tag-broadcast handling run on
     * this one thread in submission order. After release any executor?.execute call is skipped.
     */
    @Volatile
    private var executor: ExecutorService? = null

    /**
     * Null before onCreate and after release; the reader calls below return early (null, false or
     * nothing) when it is null.
     */
    private var uhfManager: UHFManager? = null

    /**
     * Makes release run once; onCreate clears it so the handler can be created again.
     */
    @Volatile
    private var released = false

    /**
     * Built on the same manager in onCreate and shared by locate, EPC write and tag access.
     */
    private var uhfFilter: NewlandUhfFilter? = null
    /**
     * Keeps registration single and lets unregisterReceivers return early when nothing was
     * registered.
     */
    @Volatile
    private var receiversRegistered = false
    /**
     * Starts true, so loadModule queues no load until onResume clears it.
     */
    @Volatile
    private var paused = true
    /**
     * True while a locate scan owns the filter; it routes tag broadcasts to distance readings. The
     * code that flips it to false also clears the filter.
     */
    private val locating = AtomicBoolean(false)

    override fun onCreate(owner: LifecycleOwner) {
        // Reset so a handler released earlier works again after a new create.
        released = false
        executor = Executors.newSingleThreadExecutor()
        val manager = connection.acquire(context)
        uhfManager = manager
        uhfFilter = NewlandUhfFilter(manager)
    }

    override fun onResume(owner: LifecycleOwner) {
        // Cleared before loadModule, otherwise the queued load would be skipped.
        paused = false
        registerReceivers()
        loadModule()
    }

    override fun onPause(owner: LifecycleOwner) {
        paused = true
        stopInventoryBlocking()
        // Ensure filters are cleared after paused
        if (locating.getAndSet(false)) {
            uhfFilter?.clear()
        }
        unregisterReceivers()

    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    /**
     * Only key code 243 is consumed: down reports a press (true), up a release (false). Every
     * other key or action returns false so it is passed on.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == NEWLAND_TRIGGER_KEY_CODE && event.action == KeyEvent.ACTION_DOWN) {
            listener.handleTriggerPress(true)
            true
        } else if (event.keyCode == NEWLAND_TRIGGER_KEY_CODE && event.action == KeyEvent.ACTION_UP) {
            listener.handleTriggerPress(false)
            true
        } else {
            false
        }
    }

    override fun release() {
        // A second call returns at once, so the connection is released only once per create.
        if (this.released) { return }
        this.released = true
        this.paused = true
        unregisterReceivers()
        // shutdown lets queued tasks finish but takes no new ones; nulling the field makes later
        // execute calls no-ops.
        executor?.shutdown()
        executor = null
        uhfFilter = null
        uhfManager = null
        connection.release()
    }

    override fun performInventoryBlocking() {
        val manager = uhfManager ?: return
        // Without power the call does nothing, and the state returned by startTagInventory is not
        // checked.
        if (!manager.isPowerOn) return
        manager.startTagInventory()
    }

    override fun stopInventoryBlocking() {
        val manager = uhfManager ?: return
        manager.stopTagInventory()
    }

    override fun writeTagBlocking(oldTag: String, newTag: String): Boolean {
        // withFilter narrows the reader to oldTag, writes newTag, then restores the earlier
        // filter. A null from withFilter (no filter, no power or a failed setFilter) is not equal
        // to true, so the result is false.
        return uhfFilter?.withFilter(oldTag) {
            var ok = false
            try {
                // If the conversion returns null this throws, and the catch below turns it into
                // false.
                val newEpcBytes = UHFReader.Str2Hex(newTag)!!
                // EPC data starts at word offset 2 of the EPC bank
                val result = writeTagData(BANK_TYPE.EPC, 2, newEpcBytes, "")
                ok = result == READER_STATE.OK_ERR
            } catch (t: Throwable) {
                // A failed write is reported as false
            }
            ok
        } == true
    }

    /**
     * While locating is already set, the installed filter is kept and only inventory is restarted.
     */
    override fun startLocateTagBlocking(locateEpc: String): Boolean {
        val manager = uhfManager ?: return false
        if (!manager.isPowerOn) return false
        val nlsUhfFilter = uhfFilter ?: return false
        if (!locating.get()) {
            if (!nlsUhfFilter.setFilter(locateEpc)) return false
        }
        val result = manager.startTagInventory()
        return if (result == READER_STATE.OK_ERR) {
            locating.set(true)
            true
        } else {
            // On a failed start the filter is removed only when this call installed it, so an
            // ongoing locate keeps its filter.
            if (!locating.get()) nlsUhfFilter.clear()
            false
        }
    }

    /**
     * Leaves locating set and the filter in place; onPause or a state-5 broadcast clears both.
     */
    override fun stopLocateTagBlocking(): Boolean {
        val manager = uhfManager ?: return false
        val result = manager.stopTagInventory()
        return result == READER_STATE.OK_ERR
    }

    override fun <T> withTagAccessBlocking(
        epc: String,
        accessPassword: Long,
        action: BlockingRfidTagAccess.() -> T,
    ): T? {
        val nlsUhfFilter = uhfFilter ?: return null
        return nlsUhfFilter.withFilter(epc) {
            // A zero password is sent as an empty string. Any other value becomes eight upper-case
            // hex digits, e.g. 0x1234 gives "00001234".
            val accessPasswordStr = if (accessPassword == 0L) "" else accessPassword.toHex32()
            // The action runs inside withFilter's lock while the EPC filter is active.
            NewlandTagAccess(accessPasswordStr).action()
        }
    }

    /**
     * The handler's monitor serialises concurrent callers. When
     * connection.methodIsConnectedAvailable is true, readiness means isConnected and the module is
     * joined with asyncConnect. Otherwise readiness means power on and loadUHFModule is called. A
     * ready module is reported at once. On the asyncConnect path no callbacks are passed, and in
     * this code onConnected then comes only from the state receiver's value 1.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun loadModule() {
        synchronized(this) {
            val manager = uhfManager ?: return
            if (if (connection.methodIsConnectedAvailable) manager.isConnected else manager.isPowerOn) {
                loadModuleCompleted()
                return
            }
            if (paused) return
            // Loading runs off the caller's thread. A thrown exception is swallowed, and the
            // listener then hears nothing.
            executor?.execute {
                try {
                    if (connection.methodIsConnectedAvailable) {
                        manager.asyncConnect(loadDevicePath(), 1, null, null)
                    } else {
                        manager.loadUHFModule()
                        loadModuleCompleted()
                    }
                } catch (t: Throwable) {
                    // Loading failures are ignored
                }
            }
        }
    }

    private fun loadModuleCompleted() {
        val manager = uhfManager ?: return
        // On the load path, success means module info is present, not just power.
        val connected = if (connection.methodIsConnectedAvailable) manager.isConnected else manager.uhfModuleInfo != null
        if (connected) onConnected()
    }

    private fun onConnected() {
        listener.connected()
        // Runs on every connect, from the load path and from the state broadcast alike.
        uhfManager?.setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "1")
    }

    private fun onDisconnected() {
        listener.disconnected()
    }

    /**
     * Returns null without a manager or power, and killBlocking treats that as failure.
     */
    private fun destroyTag(killPassword: String): READER_STATE? {
        val manager = uhfManager ?: return null
        if (!manager.isPowerOn) return null
        return manager.destroyTag(killPassword)
    }

    private fun getTagData(
        bankType: BANK_TYPE,
        offset: Int,
        len: Int,
        pwdHex: String,
    ): ByteArray? {
        val manager = uhfManager ?: return null
        if (!manager.isPowerOn) return null
        return manager.GetTagData(bankType.value(), offset, len, pwdHex)
    }

    /**
     * i counts attempts, and the loop repeats while the write fails and i <=
     * NEWLAND_WRITE_TAG_MAX_RETRIES (3). That gives at most 4 writes, and the last state is
     * returned.
     */
    @Suppress("LoopWithTooManyJumpStatements")
    private fun writeTagData(
        bankType: BANK_TYPE,
        offset: Int,
        data: ByteArray,
        pwdHex: String,
    ): READER_STATE? {
        val manager = uhfManager ?: return null
        if (!manager.isPowerOn) return null
        var result: READER_STATE? = null
        var i = 0
        do {
            result = manager.writeTagData(bankType.value(), offset, data, pwdHex)
            i++
        } while (result != READER_STATE.OK_ERR && i <= NEWLAND_WRITE_TAG_MAX_RETRIES)
        return result
    }

    private fun registerReceivers() {
        if (receiversRegistered) return
        // Set before registering, so a repeated resume does not register twice.
        receiversRegistered = true
        ContextCompat.registerReceiver(
            context,
            uhfStateReceiver,
            IntentFilter("com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            context,
            uhfResultSendReceiver,
            IntentFilter("elmeno.intent.action.uhf.ACTION_RESULT_EX"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Each receiver is unregistered in its own try, so a failure on the first still unregisters
     * the second.
     */
    @Suppress("TooGenericExceptionCaught")
    private fun unregisterReceivers() {
        if (!receiversRegistered) return
        receiversRegistered = false
        try {
            context.unregisterReceiver(uhfStateReceiver)
        } catch (t: Throwable) {
            // Receiver was not registered
        }
        try {
            context.unregisterReceiver(uhfResultSendReceiver)
        } catch (t: Throwable) {
            // Receiver was not registered
        }
    }

    /**
     * Gives "" when module info or its serial path is missing, or when reading it throws.
     */
    private fun loadDevicePath(): String = runCatching {
        uhfManager?.uhfModuleInfo?.serial_path.orEmpty()
    }.getOrDefault("")

    /**
     * Returns null for a tag with no EPC bytes or a failed hex conversion; the receiver's
     * mapNotNull then drops it.
     */
    private fun TagInfo.toRfidTagData(): RfidTagData? {
        val epcBytes = EpcId?.takeIf { it.isNotEmpty() } ?: return null
        val tag = runCatching { UHFReader.bytes_Hexstr(epcBytes) }.getOrNull() ?: return null
        return RfidTagData(
            tag = tag,
            sgtin = tag.rfidTagToSgtin(),
            rssi = RSSI.toShort()
        )
    }

    /**
     * %08X pads to eight digits, e.g. 255 gives "000000FF". Locale.ROOT keeps the digits
     * independent of the device locale.
     */
    private fun Long.toHex32(): String = String.format(Locale.ROOT, "%08X", this)

    private val uhfStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action != "com.elmeno.intent.action.ACTOIN_UHF_STATE_CHANGE_EX") {
                return
            }
            // A missing extra reads as -1 and matches no branch, like any value not listed. Only 5
            // ends a locate and clears its filter.
            when (intent.getIntExtra("uhf_state", -1)) {
                1 -> onConnected()

                2, 6, 17 -> onDisconnected()

                5 -> {
                    if (locating.getAndSet(false)) {
                        uhfFilter?.clear()
                    }
                }
            }
        }
    }

    private val uhfResultSendReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null || intent.action != "elmeno.intent.action.uhf.ACTION_RESULT_EX") {
                return
            }
            // The typed overload exists from API 33 (TIRAMISU). Earlier versions use the untyped
            // call and keep only TagInfo elements.
            val tagInfos = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayExtra("tag_info", TagInfo::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableArrayExtra("tag_info")?.filterIsInstance<TagInfo>()?.toTypedArray()
            }
            // The intent is parsed on the receiver's thread and listener calls run on the
            // executor; after release the batch is dropped.
            executor?.execute {
                // While locating, only the first tag's RSSI is used, scaled by NEWLAND_RSSI (-81
                // to -25). A tag without RSSI is ignored, and no tag data is reported.
                if (locating.get()) {
                    if (!tagInfos.isNullOrEmpty()) {
                        val taginfo = tagInfos[0]
                        val rssi = taginfo.RSSI ?: return@execute
                        listener.handleTagRelativeDistance(
                            NEWLAND_RSSI.toPercent(rssi).toShort()
                        )
                    }
                    return@execute
                }
                // A batch that maps to no valid tags produces no callback.
                val rfidTagData = tagInfos?.mapNotNull { it.toRfidTagData() } ?: return@execute
                if (rfidTagData.isNotEmpty()) {
                    listener.handleRfidTagData(rfidTagData)
                }
            }
        }
    }

    /**
     * Each operation sends the access password prepared in withTagAccessBlocking and relies on the
     * EPC filter that withFilter installed.
     */
    private inner class NewlandTagAccess(
        private val accessPasswordHex: String,
    ) : BlockingRfidTagAccess() {
        override fun readKillPasswordBlocking(): Long? {
            val data = getTagData(
                bankType = BANK_TYPE.RESERVED,
                offset = 0,
                len = 2,
                pwdHex = accessPasswordHex,
            ) ?: return null
            // Parses the returned hex text in base 16; a failed read or parse gives null.
            return UHFReader.Hex2Str(data)?.toLongOrNull(HEX_RADIX)
        }

        override fun writeKillPasswordBlocking(killPassword: Long): Boolean {
            // The password goes to the start of the reserved bank through the retrying
            // writeTagData.
            val valueBytes = UHFReader.Str2Hex(killPassword.toHex32())
            return writeTagData(BANK_TYPE.RESERVED, 0, valueBytes!!, accessPasswordHex) ==
                    READER_STATE.OK_ERR
        }

        override fun killBlocking(killPassword: Long): Boolean {
            // An exception or a null state counts as failure, while IO_ERR is accepted as success
            // along with OK_ERR.
            val result = runCatching { destroyTag(killPassword.toHex32()) }.getOrNull()
            return when (result) {
                READER_STATE.OK_ERR, READER_STATE.IO_ERR -> true
                else -> {
                    Logger.e(TAG, "failed to kill tag: $result")
                    false
                }
            }
        }
    }

}
