package com.bririzo.merp.util.cache

import android.content.Context
import android.os.Build
import java.io.File

/**
 * Centralizes the path resolution logic for each cache bucket so that
 * [CacheStatsCollector] and [CleanupSteps] stay focused on iteration/aggregation.
 */
class CachePathResolver(
    private val context: Context,
    private val sdkInt: Int = Build.VERSION.SDK_INT
) {

    /** Disk-backed JSON caches root. */
    fun jsonCacheDir(): File = File(context.cacheDir, CacheCleanupConstants.JSON_CACHE_DIR_NAME)

    /** Parent directory containing all `report_<id>/` subdirs. */
    fun reportDirsParent(): File? = context.cacheDir

    /**
     * The id is appended as-is, e.g. "42" gives cacheDir/report_42; listReportDirs matches the
     * same prefix.
     */
    fun reportDirFor(reportId: String): File =
        File(context.cacheDir, "${CacheCleanupConstants.REPORT_DIR_PREFIX}$reportId")

    fun listReportDirs(): List<File> {
        val parent = reportDirsParent() ?: return emptyList()
        // listFiles returns null on an I/O error or when the parent isn't a directory; both yield
        // an empty list.
        return parent.listFiles { f -> f.isDirectory && f.name.startsWith(CacheCleanupConstants.REPORT_DIR_PREFIX) }
            ?.toList()
            ?: emptyList()
    }

    /**
     * Existing APK update dirs: on API 24+ the internal files dir first and the
     * external cache dir second; below that only the external cache dir.
     */
    fun apkUpdatesDirs(): List<File> {
        val candidates = buildList {
            // Build.VERSION_CODES.N is API 24.
            if (sdkInt >= Build.VERSION_CODES.N) {
                add(File(context.filesDir, CacheCleanupConstants.APK_UPDATES_DIR_NAME))
                context.externalCacheDir?.let { add(File(it, CacheCleanupConstants.APK_UPDATES_DIR_NAME)) }
            } else {
                context.externalCacheDir?.let { add(File(it, CacheCleanupConstants.APK_UPDATES_DIR_NAME)) }
            }
        }
        // Only existing dirs are returned, so callers can iterate without existence checks.
        return candidates.filter { it.exists() }
    }

    /** Extracts the report_id from a `report_<id>` dir. */
    fun reportIdFromDir(dir: File): String =
        dir.name.removePrefix(CacheCleanupConstants.REPORT_DIR_PREFIX)
}
