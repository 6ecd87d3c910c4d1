package com.bririzo.merp.ui.util

import android.view.InputDevice

/**
 * Classifies each physical input device as the barcode SCANNER or the on-screen KEYBOARD
 * from the cadence of its own key events, so the scanner's firmware terminator can be
 * honoured while the IME Enter is ignored, without a hardcoded device list.
 *
 * Keyed by a device identity resolved through [keyResolver], not the raw device id, so
 * devices that share or recycle an id are not mixed up. Stateful per device; the caller
 * supplies plain values, so this unit needs no `KeyEvent`. The caller uses [onTerminator]'s
 * return to decide whether to submit, and reports a watchdog drain via [onWatchdogFlush].
 */
class ScanInputClassifier @JvmOverloads constructor(
    private val fastCharGapMs: Long = FAST_CHAR_GAP_MS,
    private val burstToClassifyScanner: Int = BURST_TO_CLASSIFY_SCANNER,
    private val burstToOverrideKeyboard: Int = BURST_TO_OVERRIDE_KEYBOARD,
    private val unprovenTerminatorGapMs: Long = UNPROVEN_TERMINATOR_GAP_MS,
    private val keyResolver: (deviceId: Int, source: Int) -> String = ::defaultStableKey,
) {

    enum class Role { UNKNOWN, KEYBOARD, SCANNER }

    private val devices = HashMap<String, State>()

    /**
     * Feed a content key for [deviceId]/[source] at [eventTime] (uptime ms). Builds burst
     * evidence and demotes a learned SCANNER that now paces like a keyboard.
     */
    fun onContentKey(deviceId: Int, source: Int, eventTime: Long) {
        val s = stateOf(deviceId, source)
        // A gap outside 0..fastCharGapMs, including a negative one from out-of-order times, counts
        // as slow. Example: keys at 1000 and 1030 ms give a gap of 30, so the key is fast.
        val fast = s.lastEventTime != NO_EVENT && eventTime - s.lastEventTime in 0..fastCharGapMs
        s.fastRun = if (fast) s.fastRun + 1 else 1
        s.slowRun = if (fast) 0 else s.slowRun + 1
        // Four slow keys in a row drop a SCANNER back to UNKNOWN and forfeit its terminator trust.
        // It must then prove itself again through the tighter unproven window.
        if (s.role == Role.SCANNER && s.slowRun >= SLOW_RUN_TO_DEMOTE) {
            s.role = Role.UNKNOWN
            s.wasTerminatorSeen = false
            s.watchdogFlushes = 0
        }
        s.lastEventTime = eventTime
        // A KEYBOARD needs 6 consecutive fast keys to become SCANNER, others need 3. The first key
        // sets fastRun to 1, so three keys 50 ms apart promote an UNKNOWN device.
        val threshold = if (s.role == Role.KEYBOARD) burstToOverrideKeyboard else burstToClassifyScanner
        if (s.fastRun >= threshold) {
            s.role = Role.SCANNER
        }
    }

    /**
     * Feed a terminator key for [deviceId]/[source] at [eventTime] with [bufferLength]
     * chars buffered. Returns TRUE when the terminator may submit the scan; FALSE (ignore)
     * for a keyboard, a human pause, or an EMPTY buffer. A learned SCANNER accepts a
     * terminator within [fastCharGapMs]; an unproven device needs the tighter
     * [unprovenTerminatorGapMs]. Only a SCANNER sets `wasTerminatorSeen`.
     */
    fun onTerminator(deviceId: Int, source: Int, eventTime: Long, bufferLength: Int): Boolean {
        val s = stateOf(deviceId, source)
        val machine = isMachinePacedTerminator(s, eventTime, bufferLength)
        if (machine && s.role == Role.SCANNER) {
            s.wasTerminatorSeen = true
            s.watchdogFlushes = 0
        }
        // A terminator only moves lastEventTime and leaves fastRun and slowRun alone, so the next
        // content key's gap is measured from the terminator.
        s.lastEventTime = eventTime
        return machine
    }

    /**
     * A watchdog flush happened for [deviceId]/[source]. Only counts while the device has
     * `wasTerminatorSeen`; two in a row with no machine-paced terminator in between clear
     * that flag again. A machine-paced SCANNER terminator resets the count.
     */
    fun onWatchdogFlush(deviceId: Int, source: Int) {
        val s = stateOf(deviceId, source)
        if (!s.wasTerminatorSeen) return
        s.watchdogFlushes += 1
        if (s.watchdogFlushes >= WATCHDOG_FLUSHES_TO_UNLEARN) {
            s.wasTerminatorSeen = false
            s.watchdogFlushes = 0
        }
    }

    /** Shared machine-vs-human determination for a terminator `(eventTime, bufferLength)`. */
    private fun isMachinePacedTerminator(s: State, eventTime: Long, bufferLength: Int): Boolean {
        if (bufferLength <= 0) return false // empty buffer: a terminator with nothing to commit is never a submit
        // With no earlier key on this device there is no gap to judge, so the terminator is
        // ignored.
        if (s.lastEventTime == NO_EVENT) return false
        val window = when (s.role) {
            Role.KEYBOARD -> return false // keyboard: never a scan terminator
            Role.SCANNER -> fastCharGapMs // proven scanner: the normal fast-char window
            // UNPROVEN: tighter window, never consults fastRun.
            Role.UNKNOWN -> unprovenTerminatorGapMs
        }
        val gap = eventTime - s.lastEventTime
        // A negative gap is rejected, the same as a slow one.
        return gap in 0..window
    }

    /**
     * Marks [deviceId]/[source] as a KEYBOARD: resets its role to KEYBOARD, forfeits the
     * `wasTerminatorSeen` terminator privilege and clears the fast run.
     */
    fun markKeyboard(deviceId: Int, source: Int) {
        val s = stateOf(deviceId, source)
        s.role = Role.KEYBOARD
        s.wasTerminatorSeen = false
        // slowRun is left as it is, and the device stays KEYBOARD until a longer burst overrides
        // it.
        s.fastRun = 0
    }

    /** Current role of [deviceId]/[source]. */
    fun roleOf(deviceId: Int, source: Int): Role = stateOf(deviceId, source).role

    /** Whether a learned SCANNER has produced a firmware-terminator-framed scan. */
    fun isTerminatorFramed(deviceId: Int, source: Int): Boolean {
        val s = stateOf(deviceId, source)
        return s.role == Role.SCANNER && s.wasTerminatorSeen
    }

    /**
     * Every lookup, including roleOf and isTerminatorFramed, creates a State for an unseen key.
     * Entries are never removed.
     */
    private fun stateOf(deviceId: Int, source: Int): State =
        devices.getOrPut(keyResolver(deviceId, source)) { State() }

    private class State {
        var lastEventTime = NO_EVENT
        var fastRun = 0
        var slowRun = 0
        var role = Role.UNKNOWN
        // True once this device has produced a machine-paced terminator while SCANNER.
        // Cleared on a slowRun demotion, on markKeyboard and after repeated watchdog flushes.
        var wasTerminatorSeen = false
        // Watchdog flushes since the last machine-paced SCANNER terminator; two in a row
        // clear wasTerminatorSeen. Only counted while wasTerminatorSeen is set.
        var watchdogFlushes = 0
    }

    companion object {
        const val FAST_CHAR_GAP_MS = 50L
        const val BURST_TO_CLASSIFY_SCANNER = 3
        const val BURST_TO_OVERRIDE_KEYBOARD = 6
        const val SLOW_RUN_TO_DEMOTE = 4
        // Tighter terminator window for an UNPROVEN device.
        const val UNPROVEN_TERMINATOR_GAP_MS = 25L
        // Consecutive watchdog flushes that clear a SCANNER's terminator trust.
        const val WATCHDOG_FLUSHES_TO_UNLEARN = 2
        // Sentinel "no previous event". MIN_VALUE, not 0, since 0 is a valid uptime.
        private const val NO_EVENT = Long.MIN_VALUE

        // A stable per-physical-device key built from the input device descriptor; all
        // virtual devices share one key, and a vanished device falls back to its id.
        fun defaultStableKey(deviceId: Int, source: Int): String {
            val dev = InputDevice.getDevice(deviceId)
                ?: return "gone:$deviceId:$source"
            // The source is part of the key, so one device reporting from two sources keeps two
            // separate states.
            val name = if (dev.isVirtual) "virtual" else dev.descriptor
            return "$name:$source"
        }
    }
}
