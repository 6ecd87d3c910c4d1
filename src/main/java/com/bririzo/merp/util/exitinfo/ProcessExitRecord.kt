/*
 * Holds the fields of one past process exit, copied out of ApplicationExitInfo, so that
 * ProcessExitProcessor and ProcessExitCategory work on plain values and need no framework object.
 * The same record is also rendered as one log line. Reason codes become labels through a fixed
 * table, which also covers REASON_MEMORY_LIMITER and REASON_ANOMALY, the two codes declared next
 * to the processor.
 */
package com.bririzo.merp.util.exitinfo

import android.app.ApplicationExitInfo
import java.time.Instant

/**
 * A previous process exit, captured via [android.app.ApplicationExitInfo].
 *
 * See [ProcessExitCategory] for how reasons are categorized.
 */
data class ProcessExitRecord(
    val timestamp: Long,
    val processName: String,
    val reason: Int,
    val description: String?,
    val pssKb: Long,
    val rssKb: Long,
    val importance: Int,
) {
    /**
     * The label is looked up again on every read, so the numeric reason stays the only stored
     * value.
     */
    val reasonName: String get() = reasonName(reason)

    /**
     * This one line serves both the info log and the non-fatal message. A null description prints
     * as "-", and the timestamp prints as an ISO-8601 UTC instant.
     */
    fun describe(): String =
        "process=$processName reason=$reasonName($reason) description=${description ?: "-"} " +
            "pss=${pssKb}KB rss=${rssKb}KB importance=$importance time=${Instant.ofEpochMilli(timestamp)}"

    companion object {
        private val REASON_NAMES = mapOf(
            ApplicationExitInfo.REASON_UNKNOWN to "UNKNOWN",
            ApplicationExitInfo.REASON_EXIT_SELF to "EXIT_SELF",
            ApplicationExitInfo.REASON_SIGNALED to "SIGNALED",
            ApplicationExitInfo.REASON_LOW_MEMORY to "LOW_MEMORY",
            ApplicationExitInfo.REASON_CRASH to "CRASH",
            ApplicationExitInfo.REASON_CRASH_NATIVE to "CRASH_NATIVE",
            ApplicationExitInfo.REASON_ANR to "ANR",
            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE to "INITIALIZATION_FAILURE",
            ApplicationExitInfo.REASON_PERMISSION_CHANGE to "PERMISSION_CHANGE",
            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE to "EXCESSIVE_RESOURCE_USAGE",
            ApplicationExitInfo.REASON_USER_REQUESTED to "USER_REQUESTED",
            ApplicationExitInfo.REASON_USER_STOPPED to "USER_STOPPED",
            ApplicationExitInfo.REASON_DEPENDENCY_DIED to "DEPENDENCY_DIED",
            ApplicationExitInfo.REASON_OTHER to "OTHER",
            ApplicationExitInfo.REASON_FREEZER to "FREEZER",
            ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE to "PACKAGE_STATE_CHANGE",
            ApplicationExitInfo.REASON_PACKAGE_UPDATED to "PACKAGE_UPDATED",
            REASON_MEMORY_LIMITER to "MEMORY_LIMITER",
            REASON_ANOMALY to "ANOMALY",
        )

        /**
         * A code missing from the table still gets a label, so 99 gives "REASON_99".
         */
        fun reasonName(reason: Int): String = REASON_NAMES[reason] ?: "REASON_$reason"
    }
}
