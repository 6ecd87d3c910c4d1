package com.bririzo.merp.util.cache

/**
 * Entry point for cache cleanup and cache size stats.
 */
interface CacheCleanupManager {

    /**
     * Launch the boot-time cleanup pass. Throttled: skipped if the last run was
     * less than [CacheCleanupConstants.CLEANUP_THROTTLE_MS] ago. Runs all
     * sub-cleaners on an internal background scope (does not block the caller).
     */
    fun runBootCleanupAsync()

    /**
     * Same pass as runBootCleanupAsync, including the throttle, but suspends the caller until it
     * finishes.
     */
    suspend fun runBootCleanup()

    /**
     * Remove the on-disk temp directory for a single report.
     */
    fun deleteReportDirAsync(reportId: String)

    /**
     * Suspending form of deleteReportDirAsync; returns once the delete has run.
     */
    suspend fun deleteReportDir(reportId: String)

    /**
     * Wipe every report temp directory under the report dirs parent.
     */
    fun cleanAllReportDirsAsync()

    suspend fun cleanAllReportDirs()

    /**
     * Snapshot of cache footprint by bucket.
     */
    fun getCacheSizeStats(): CacheSizeStats
}
