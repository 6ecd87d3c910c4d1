package com.bririzo.merp.util.exitinfo

/**
 * Tracks up to which historical exit timestamp has already been processed,
 * so each event is handled at most once across app restarts.
 *
 * [get] returns `null` on first run (never processed) and the stored epoch
 * millis afterwards.
 */
interface LastProcessedExitStore {
    /**
     * A stored 0 still counts as processed; only a missing value means first run.
     */
    fun get(): Long?
    fun set(timestamp: Long)
}
