/*
 * Cleans cache directories on disk. A throttled boot pass runs three cleaners in turn on the IO
 * dispatcher, and report directories can be deleted one at a time or all at once. The boot pass
 * reads the last-run time from preferences, skips if it is under a day old, and stores a new time
 * once the cleaners finish. Each suspend method has a fire-and-forget twin that launches it on a
 * scope owned by the manager.
 */
package com.bririzo.merp.util.cache

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.core.content.edit
import com.bririzo.merp.util.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * Default [CacheCleanupManager] implementation.
 *
 * @param context application [Context] for resolving cache dirs
 * @param prefs shared preferences used for the cleanup-cooldown timestamp
 * @param sdkInt SDK level used to resolve the APK update dirs
 * @param clock injected clock for tests
 */
class CacheCleanupManagerImpl(
    context: Context,
    private val prefs: SharedPreferences,
    sdkInt: Int = Build.VERSION.SDK_INT,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : CacheCleanupManager {

    private val paths = CachePathResolver(context, sdkInt)

    // Manager-lifetime scope for the fire-and-forget variants.
    private val scope: CoroutineScope =
        kotlinx.coroutines.CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override suspend fun runBootCleanup() = withContext(Dispatchers.IO) {
        val now = clock()
        val lastRunMs = prefs.getLong(CacheCleanupConstants.KEY_LAST_CLEANUP_MS, 0L)
        val msSinceLastRun = now - lastRunMs
        // With no stored time, lastRunMs is 0, so the first pass always runs. A run 10h ago gives
        // 36,000,000 ms, which is under the 86,400,000 ms throttle, so that pass is skipped. A
        // clock set back gives a negative gap and also skips.
        if (msSinceLastRun < CacheCleanupConstants.CLEANUP_THROTTLE_MS) {
            Logger.d(
                CacheCleanupConstants.TAG,
                "Boot cleanup skipped: last run ${msSinceLastRun}ms ago",
            )
            return@withContext
        }

        Logger.d(CacheCleanupConstants.TAG, "Boot cleanup starting")
        // The cleaners are handed `now` as their reference time, while `started` only times the
        // pass for the log.
        val started = clock()

        // Each step is guarded so that a single cleaner failure doesn't
        // abort the rest of the pass.

        try {
            // The predicate gets a directory name and keeps that directory when the name is in
            // activeReports.
            CleanupSteps.cleanAbandonedReportDirs(paths, now, { dirName ->
                dirName in activeReports
            })
        } catch (e: Exception) {
            Logger.d(CacheCleanupConstants.TAG, "Cleanup step 'report_dirs' threw: ${e.message}")
        }

        try {
            CleanupSteps.cleanJsonCache(paths, now)
        } catch (e: Exception) {
            Logger.d(CacheCleanupConstants.TAG, "Cleanup step 'json_cache' threw: ${e.message}")
        }

        try {
            CleanupSteps.cleanApkUpdates(paths, now)
        } catch (e: Exception) {
            Logger.d(CacheCleanupConstants.TAG, "Cleanup step 'apk_updates' threw: ${e.message}")
        }

        // Written synchronously.
        prefs.edit(commit = true) {
            // This runs after every step, even steps that threw, so a failing cleaner does not
            // cause a retry on the next boot. The time is read fresh here rather than reusing
            // `now`.
            putLong(CacheCleanupConstants.KEY_LAST_CLEANUP_MS, clock())
        }
        Logger.d(
            CacheCleanupConstants.TAG,
            "Boot cleanup finished in ${clock() - started}ms",
        )
    }

    // Deletes cacheDir/report_<reportId> and its contents with the quiet recursive delete.
    override suspend fun deleteReportDir(reportId: String): Unit = withContext(Dispatchers.IO) {
        val dir = paths.reportDirFor(reportId)
        FileOpsUtil.deleteRecursivelyQuiet(dir)
    }

    override suspend fun cleanAllReportDirs() = withContext(Dispatchers.IO) {
        paths.listReportDirs().forEach { dir -> FileOpsUtil.deleteRecursivelyQuiet(dir) }
    }

    override fun runBootCleanupAsync() {
        // Each call makes a new launcher over the shared SupervisorJob scope, so one failed job
        // does not cancel later ones.
        CoroutineLauncher(scope).launchSafely("runBootCleanupAsync") {
            runBootCleanup()
        }
    }

    override fun deleteReportDirAsync(reportId: String) {
        CoroutineLauncher(scope).launchSafely("deleteReportDirAsync($reportId)") {
            deleteReportDir(reportId)
        }
    }

    override fun cleanAllReportDirsAsync() {
        CoroutineLauncher(scope).launchSafely("cleanAllReportDirsAsync") {
            cleanAllReportDirs()
        }
    }

    // Runs on the caller's thread, not on Dispatchers.IO.
    override fun getCacheSizeStats(): CacheSizeStats = CacheStatsCollector.collect(paths)

    /** Report ids treated as active (not abandoned) during boot cleanup. */
    private val activeReports: MutableSet<String> = ConcurrentHashMap.newKeySet()
}
