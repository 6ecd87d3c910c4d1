package com.bririzo.merp.util.cache

import java.util.concurrent.TimeUnit

/**
 * Constants for [CacheCleanupManagerImpl].
 */
object CacheCleanupConstants {

    const val TAG = "CacheCleanupManager"

    /** Preference key: time of the last cleanup run (ms). */
    const val KEY_LAST_CLEANUP_MS = "cache_cleanup_last_run_ms"

    /** Minimum time between boot-time cleanup passes (~once per 24h). */
    private const val DAY = 24L
    private const val WEEK = 7L
    /**
     * 24 hours = 86,400,000 ms; boot passes closer together than this are skipped.
     */
    val CLEANUP_THROTTLE_MS = TimeUnit.HOURS.toMillis(DAY)

    /** Max age for report temp dirs. */
    val REPORT_MAX_AGE_MS = TimeUnit.HOURS.toMillis(DAY)

    /** Retention cap for report temp dirs. */
    val REPORT_RETENTION_CAP_MS = TimeUnit.DAYS.toMillis(WEEK)

    /** Disk-backed JSON caches. */
    const val JSON_CACHE_DIR_NAME = "json_cache"
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    const val JSON_MAX_SIZE_BYTES = 50L * 1024L * 1024L // 50MB
    /**
     * 7 days = 604,800,000 ms.
     */
    val JSON_MAX_AGE_MS = TimeUnit.DAYS.toMillis(WEEK)

    /** Downloaded update APKs. */
    const val APK_UPDATES_DIR_NAME = "ventor_updates"
    /**
     * Same one-week limit as the JSON cache.
     */
    val APK_MAX_AGE_MS = TimeUnit.DAYS.toMillis(WEEK)

    /** Report temp dir name prefix. */
    const val REPORT_DIR_PREFIX = "report_"
}
