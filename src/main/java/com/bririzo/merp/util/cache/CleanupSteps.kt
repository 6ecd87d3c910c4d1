package com.bririzo.merp.util.cache

import com.bririzo.merp.util.Logger
import java.io.File

/**
 * The three independent cleanup steps, each operating on the
 * [CachePathResolver].
 *
 * All steps are best-effort: file deletions go through the quiet
 * helpers of [FileOpsUtil], which log instead of throwing.
 */
object CleanupSteps {

    /**
     * Removes report dirs that are not active and are older than the
     * maximum report age. Dirs with a pending_upload marker are kept
     * until they pass the retention cap.
     */
    fun cleanAbandonedReportDirs(
        paths: CachePathResolver,
        now: Long,
        isActive: (String) -> Boolean,
    ) {
        // A directory is deleted only if its mtime is older than this cutoff. Passing the
        // retention cap alone never deletes a directory.
        val dropCutoff = now - CacheCleanupConstants.REPORT_MAX_AGE_MS
        val pendingHardCap = now - CacheCleanupConstants.REPORT_RETENTION_CAP_MS
        for (reportDir in paths.listReportDirs()) {
            val reportId = paths.reportIdFromDir(reportDir)
            // A report id that is currently active is never swept,
            // regardless of mtime.
            if (isActive(reportId)) {
                Logger.d("CacheCleanupManager", "Skipping active report dir: ${reportDir.name}")
                continue
            }
            val mtime = reportDir.lastModified()
            // A dir still within the retention cap with a pending_upload
            // marker is kept; a dir older than the cap is reclaimed even
            // with a marker.
            if (mtime >= pendingHardCap && File(reportDir, "pending_upload").exists()) {
                Logger.d("CacheCleanupManager", "Skipping report dir with pending marker: ${reportDir.name}")
                continue
            }
            if (mtime < dropCutoff) {
                FileOpsUtil.deleteRecursivelyQuiet(reportDir)
            }
        }
    }

    /**
     * Two-pass eviction over the JSON cache dir: drop files past TTL
     * first, then enforce the total-size cap (50 MiB) by deleting the
     * oldest files.
     */
    fun cleanJsonCache(paths: CachePathResolver, now: Long) {
        // A missing cache path, or one that is not a directory, leaves nothing to evict.
        val cacheDir = paths.jsonCacheDir().takeIf { it.exists() && it.isDirectory } ?: return
        val ttlCutoff = now - CacheCleanupConstants.JSON_MAX_AGE_MS

        val survivors = ArrayList<File>()
        // Subdirectories are neither deleted nor counted. A null listing, such as after an I/O
        // error, is a no-op.
        cacheDir.listFiles()?.forEach { f ->
            if (!f.isFile) return@forEach
            if (f.lastModified() < ttlCutoff) FileOpsUtil.deleteQuiet(f) else survivors.add(f)
        }

        var totalBytes = 0L
        for (f in survivors) totalBytes += f.length()
        // 52_428_800 bytes = 50 × 1024 × 1024, which is the 50 MiB cap.
        if (totalBytes <= 52_428_800L) return

        // Over cap with all TTL-survivors: drop oldest-first.
        if (survivors.size > 1) survivors.sortBy { it.lastModified() }
        for (f in survivors) {
            if (totalBytes <= 52_428_800L) break
            val size = f.length()
            // Only a successful delete lowers the total. A file that fails to delete keeps
            // counting, so the loop moves on to newer files.
            if (FileOpsUtil.deleteQuiet(f)) {
                totalBytes -= size
            }
        }
    }

    /**
     * TTL-evicts files in the APK update dirs. Only files directly in
     * each dir are touched.
     */
    fun cleanApkUpdates(paths: CachePathResolver, now: Long) {
        val apkCutoff = now - CacheCleanupConstants.APK_MAX_AGE_MS
        for (updatesDir in paths.apkUpdatesDirs()) {
            // Paths that are missing or are not directories are skipped.
            if (!updatesDir.isDirectory) continue
            updatesDir.listFiles()?.forEach { f ->
                if (f.isFile && f.lastModified() < apkCutoff) FileOpsUtil.deleteQuiet(f)
            }
        }
    }
}
