package com.bririzo.merp.util.cache

/**
 * Pure size accounting: walks each cache category and tallies bytes +
 * file counts. No mutations — safe to call at any time.
 */
object CacheStatsCollector {

    /**
     * Walks the three cache categories and returns a size breakdown. Each
     * category is measured independently; missing directories are
     * treated as zero.
     */
    fun collect(paths: CachePathResolver): CacheSizeStats {
        val (jsonBytes, jsonFiles) = FileOpsUtil.dirSizeAndCount(paths.jsonCacheDir())

        // The count is of report directories, not of the files inside them. Bytes are summed
        // recursively per directory.
        val reportDirs = paths.listReportDirs()
        var reportBytes = 0L
        for (d in reportDirs) reportBytes += FileOpsUtil.dirSize(d)

        var apkBytes = 0L
        var apkFiles = 0
        // Every APK update directory is measured and added into one total. A missing directory
        // adds zero bytes and zero files.
        for (dir in paths.apkUpdatesDirs()) {
            val (bytes, files) = FileOpsUtil.dirSizeAndCount(dir)
            apkBytes += bytes
            apkFiles += files
        }

        return CacheSizeStats(
            jsonCacheBytes = jsonBytes,
            jsonCacheFileCount = jsonFiles,
            reportDirsBytes = reportBytes,
            reportDirsCount = reportDirs.size,
            apkUpdatesBytes = apkBytes,
            apkUpdatesFileCount = apkFiles,
        )
    }
}
