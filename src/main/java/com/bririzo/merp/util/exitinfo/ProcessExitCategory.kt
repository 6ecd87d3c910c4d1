package com.bririzo.merp.util.exitinfo

import android.app.ActivityManager
import android.app.ApplicationExitInfo

/**
 * The kinds of previous-process termination that are reported.
 *
 * Raw values used here match [android.app.ApplicationExitInfo.getReason]:
 *  - `LOW_MEMORY` (3) maps to [LOW_MEMORY].
 *  - `EXCESSIVE_RESOURCE_USAGE` (9) and `ANOMALY` (18) map to
 *    [EXCESSIVE_RESOURCE_USAGE].
 *  - `MEMORY_LIMITER` (17), and `OTHER` (13) whose description contains
 *    "MemoryLimiter", map to [MEMORY_LIMITER].
 *  - Any other `OTHER` (13) exit of a non-cached process maps to [OTHER].
 */
enum class ProcessExitCategory {
    MEMORY_LIMITER,
    OTHER,
    LOW_MEMORY,
    EXCESSIVE_RESOURCE_USAGE;

    companion object {
        private const val MEMORY_LIMITER_MARKER = "MemoryLimiter"

        /**
         * Maps a raw [record] to a reportable category, or `null` if the
         * exit falls outside the categories we report on.
         */
        fun of(record: ProcessExitRecord): ProcessExitCategory? = when (record.reason) {
            ApplicationExitInfo.REASON_LOW_MEMORY -> LOW_MEMORY
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE, REASON_ANOMALY -> EXCESSIVE_RESOURCE_USAGE
            // Matched through the local constant 17, since the category is not taken from
            // ApplicationExitInfo here.
            REASON_MEMORY_LIMITER -> MEMORY_LIMITER
            // Lower importance numbers mean more important processes, so this keeps exits ranked
            // above IMPORTANCE_CACHED.
            ApplicationExitInfo.REASON_OTHER -> when {
                // Checked before importance, so a MemoryLimiter-marked exit is reported even when
                // the process was cached.
                record.description?.contains(MEMORY_LIMITER_MARKER) == true -> MEMORY_LIMITER
                // Exits of cached (or less important) processes are not reported.
                record.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED -> OTHER
                else -> null
            }
            else -> null
        }
    }
}
