/*
 * Fetches the newest exit records for this package from ActivityManager on an IO coroutine and
 * converts them to ProcessExitRecord. It then hands them to ProcessExitProcessor along with a mark
 * store backed by SharedPreferences. The processor decides what is logged and reported. This
 * object only supplies the callbacks: logging through Logger, and either Crashlytics reporting or
 * a no-op, chosen by the analytics flag. The mark persists under one preferences key across
 * launches, so exits already handled are skipped on later runs.
 */
package com.bririzo.merp.util.exitinfo

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bririzo.merp.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Logs previous process exits and, when analytics is enabled, reports
 * categorized exits of the main process to Crashlytics as non-fatals.
 */
object ProcessExitReporter {

    private const val TAG = "ProcessExitReporter"

    /**
     * Passed as maxNum, so at most five exits are read per run, and older ones beyond that are
     * never seen.
     */
    private const val MAX_RECORDS = 5
    private const val KEY_LAST_PROCESSED_EXIT_TS = "process_exit_last_processed_ts"

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope for later calls. IO
     * suits the blocking system-service call and the synchronous preferences commit.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Fire-and-forget entry point; does nothing below API 30. When
     * [isAnalyticsEnabled] is `true`, categorized exits are reported as
     * non-fatals, otherwise they are only logged.
     */
    @JvmStatic
    fun runAsync(context: Context, prefs: SharedPreferences, isAnalyticsEnabled: Boolean) {
        // Historical exit reasons and ApplicationExitInfo only exist from API 30 (R).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // The coroutine keeps only the application context, never the caller's possibly
        // short-lived one.
        val appContext = context.applicationContext
        scope.launch {
            // Any exception from the system call, the preferences or Crashlytics ends up as a
            // warning log, and the caller never sees it.
            try {
                run(appContext, prefs, isAnalyticsEnabled)
            } catch (e: Exception) {
                Logger.w(TAG, "Failed to process historical exit reasons", e)
            }
        }
    }

    private fun run(context: Context, prefs: SharedPreferences, isAnalyticsEnabled: Boolean) {
        val am = context.getSystemService(ActivityManager::class.java) ?: return
        // A pid of 0 asks for exits of every process of this package.
        val records = am.getHistoricalProcessExitReasons(context.packageName, 0, MAX_RECORDS)
            .map { it.toRecord() }
        // The main process is matched by package name, because that is the default process name on
        // Android.
        ProcessExitProcessor(
            store = PrefsLastProcessedExitStore(prefs),
            mainProcessName = context.packageName,
            log = ::logPreviousExit,
            report = if (isAnalyticsEnabled) ::recordNonFatal else ::noReport
        ).process(records)
    }

    private fun logPreviousExit(record: ProcessExitRecord) {
        Logger.i(TAG, "Previous process exit: ${record.describe()}")
    }

    /**
     * Its signature matches the report parameter, so it can be passed as a function reference.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun noReport(record: ProcessExitRecord, category: ProcessExitCategory) = Unit

    // Records a ProcessExitException describing the exit and the Android version,
    // with the category as its only stack frame, plus the exit details as custom keys.
    private fun recordNonFatal(record: ProcessExitRecord, category: ProcessExitCategory) {
        val androidVersion = "${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        val exception = ProcessExitException(
            "$category: ${record.describe()} android=$androidVersion"
        ).apply {
            // This replaces this thread's real stack with one synthetic frame named after the
            // category, so the trace depends only on the category.
            stackTrace = arrayOf(
                StackTraceElement("ProcessExit", category.name, null, -1)
            )
        }
        // These custom keys are attached to this single recorded event.
        FirebaseCrashlytics.getInstance().recordException(
            exception,
            CustomKeysAndValues.Builder()
                .putString("exit_category", category.name)
                .putString("exit_reason", record.reasonName)
                .putString("exit_description", record.description ?: "")
                .putLong("exit_pss_kb", record.pssKb)
                .putLong("exit_rss_kb", record.rssKb)
                .putInt("exit_importance", record.importance)
                .putLong("exit_timestamp", record.timestamp)
                .putString("exit_android_version", androidVersion)
                .build()
        )
    }

    private fun ApplicationExitInfo.toRecord() = ProcessExitRecord(
        timestamp = timestamp,
        processName = processName,
        reason = reason,
        description = description,
        pssKb = pss,
        rssKb = rss,
        importance = importance,
    )

    private class PrefsLastProcessedExitStore(
        private val prefs: SharedPreferences,
    ) : LastProcessedExitStore {
        // The contains check tells a key that was never written (null, meaning first run) from a
        // stored 0L, which the processor writes when a first run sees no records.
        override fun get(): Long? =
            if (prefs.contains(KEY_LAST_PROCESSED_EXIT_TS)) {
                prefs.getLong(KEY_LAST_PROCESSED_EXIT_TS, 0L)
            } else {
                null
            }

        override fun set(timestamp: Long) {
            val editor = prefs.edit()
            editor.putLong(KEY_LAST_PROCESSED_EXIT_TS, timestamp)
            // Commit blocks until the write finishes, which is acceptable here because it runs on
            // the IO dispatcher.
            editor.commit()
        }
    }

    /**
     * A private type gives these non-fatals their own exception class name.
     */
    private class ProcessExitException(message: String) : Exception(message)
}
