/*
 * Runs at most one report session per process. start creates a per-report cache directory with
 * session.log and wraps the current Logger delegate in a ReportModeDelegate that writes to that
 * file. stop puts the previous delegate back and closes the file. The methods are synchronized on
 * this object, while isActive can be read without the lock.
 */
package com.bririzo.merp.util

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

object ReportMode {
    @JvmField
    val isActive = AtomicBoolean(false)

    private var activeDelegate: ReportModeDelegate? = null
    private var activeDir: File? = null

    @JvmStatic
    @Synchronized
    fun start(context: Context, reportId: String): File {
        // Calling start again before stop throws IllegalStateException.
        check(activeDelegate == null) { "ReportMode session already active" }
        val dir = File(context.cacheDir, "report_$reportId")
        val logFile = prepareLogFile(dir)
        // The previous delegate is kept so log lines still reach it and it can be restored on
        // stop.
        val previous = Logger.currentDelegate()
        val delegate = ReportModeDelegate(previous, logFile)
        Logger.setDelegate(delegate)
        activeDelegate = delegate
        activeDir = dir
        isActive.set(true)
        return dir
    }

    @JvmStatic
    @Synchronized
    fun reportDir(): File? = activeDir

    @JvmStatic
    @Synchronized
    fun stop() {
        // Does nothing when no session is active.
        val delegate = activeDelegate ?: return
        isActive.set(false)
        Logger.setDelegate(delegate.previous)
        delegate.close()
        activeDelegate = null
        activeDir = null
    }

    private fun prepareLogFile(dir: File): File {
        // mkdirs returns false for an existing directory, so the isDirectory check accepts a
        // directory that is already there.
        if (!dir.mkdirs() && !dir.isDirectory) {
            throw IOException("Failed to create report dir: $dir")
        }
        val file = File(dir, "session.log")
        // An existing session.log is reused; the delegate opens it in append mode, so earlier
        // lines are kept.
        if (!file.exists() && !file.createNewFile()) {
            throw IOException("Failed to create log file: $file")
        }
        if (!file.canWrite()) {
            throw IOException("Log file is not writable: $file")
        }
        return file
    }
}
