package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.scan.util.ItemSearchTask.SearchProfile
import com.bririzo.merp.ui.scan.util.ItemSearchTask.SearchResult

/**
 * Resolves a scanned code locally from a snapshot.
 *
 * [resolve] returns `null` when there is no local answer, for example when the
 * short-circuit is [disabled][DISABLED]; callers then fall through to the full search.
 */
interface SnapshotScanShortCircuit {

    fun dispose()

    /**
     * DISABLED reports false, and its resolve always returns null.
     */
    val isActive: Boolean

    /** Kick off the underlying snapshot fetch. */
    fun prefetch()

    /**
     * Try to resolve [code] locally. Returns the matching [SearchResult], or
     * `null` when no local result is available. Callers must inspect for
     * `null` before falling through to the full search.
     */
    fun resolve(code: String, profiles: List<SearchProfile>): SearchResult?

    companion object {
        /** No-op short-circuit for call sites that haven't adopted the snapshot path yet. */
        @JvmField
        val DISABLED: SnapshotScanShortCircuit = object : SnapshotScanShortCircuit {
            override val isActive: Boolean = false
            // prefetch and dispose do nothing, so this shared instance can be disposed and reused
            // any number of times.
            override fun prefetch() = Unit
            // Always null, so every scan falls through to the full search.
            override fun resolve(code: String, profiles: List<SearchProfile>): SearchResult? = null
            override fun dispose() = Unit
        }
    }
}
