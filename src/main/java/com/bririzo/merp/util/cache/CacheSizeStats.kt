package com.bririzo.merp.util.cache

/**
 * Size breakdown of every app-managed cache category: bytes and file
 * counts for the JSON cache, the report dirs and the APK update dirs.
 */
data class CacheSizeStats(
    val jsonCacheBytes: Long,
    val jsonCacheFileCount: Int,
    val reportDirsBytes: Long,
    val reportDirsCount: Int,
    val apkUpdatesBytes: Long,
    val apkUpdatesFileCount: Int,
)
