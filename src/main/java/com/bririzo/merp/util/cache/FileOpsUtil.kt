package com.bririzo.merp.util.cache

import com.bririzo.merp.util.Logger
import java.io.File

/**
 * Non-throwing file utilities shared by the cache cleaner.
 */
object FileOpsUtil {

    /**
     * Recursively removes [file]; returns true only on a full success.
     * Always logs a failure so partial deletes are visible.
     */
    fun deleteRecursivelyQuiet(file: File): Boolean {
        // A path that is already absent counts as a successful delete.
        if (!file.exists()) return true
        return try {
            // A false result means some entries may remain on disk.
            val ok = file.deleteRecursively()
            if (!ok) Logger.d("CacheCleanupManager", "Partial failure deleting ${file.absolutePath}")
            ok
        } catch (t: Throwable) {
            Logger.d("CacheCleanupManager", "Error deleting ${file.absolutePath}: ${t.message}")
            false
        }
    }

    /** Deletes a single file; returns true if it no longer exists. */
    fun deleteQuiet(file: File): Boolean {
        return try {
            // A file that disappeared before the delete counts as deleted.
            !file.exists() || file.delete()
        } catch (t: Throwable) {
            Logger.d("CacheCleanupManager", "Error deleting ${file.absolutePath}: ${t.message}")
            false
        }
    }

    /** Recursive total size of [dir] in bytes; 0L if it is null or missing. */
    fun dirSize(dir: File?): Long = dirSizeAndCount(dir).first

    /**
     * One-pass recursive size + file count of [dir]; (0L, 0) if it is
     * null or missing.
     */
    fun dirSizeAndCount(dir: File?): Pair<Long, Int> {
        if (dir == null || !dir.exists()) return 0L to 0
        var bytes = 0L
        var files = 0
        // The walk includes the root itself. Only regular files add bytes and count, so the size
        // of directory entries is excluded.
        for (f in dir.walkTopDown()) {
            if (f.isFile) {
                bytes += f.length()
                files++
            }
        }
        return bytes to files
    }
}
