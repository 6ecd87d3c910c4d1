/*
 * Logger delegate that writes each message to a file as a line with a timestamp and a level
 * letter, then forwards it unchanged to the previous delegate. Writing and closing are
 * synchronized on the instance, and each line is flushed at once, so the file holds every line
 * written so far.
 */
package com.bririzo.merp.util

import android.annotation.SuppressLint
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class ReportModeDelegate(
    val previous: Logger.Delegate?,
    file: File
) : Logger.Delegate {

    /**
     * The timestamp zone is fixed to the system default when the delegate is created.
     */
    @SuppressLint("NewApi")
    private val timestampFormat = DateTimeFormatter
        .ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        .withZone(ZoneId.systemDefault())

    /**
     * Opened in append mode, so lines are added after any existing content.
     */
    private val writer = BufferedWriter(FileWriter(file, true))

    override fun log(priority: Int, tag: String, msg: String, t: Throwable?) {
        // Formatting is done outside the lock, so only the file write is serialized.
        val line = formatLine(priority, tag, msg, t)
        synchronized(this) {
            // runCatching swallows write failures, including writes after close, so the message
            // still reaches the previous delegate.
            runCatching {
                writer.write(line)
                writer.newLine()
                writer.flush()
            }
        }
        previous?.log(priority, tag, msg, t)
    }

    fun close() {
        synchronized(this) {
            runCatching {
                writer.flush()
                writer.close()
            }
        }
    }

    @SuppressLint("NewApi")
    private fun formatLine(priority: Int, tag: String, msg: String, t: Throwable?): String {
        val level = when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG   -> 'D'
            Log.INFO    -> 'I'
            Log.WARN    -> 'W'
            Log.ERROR   -> 'E'
            else        -> '?'
        }
        // For example, Log.WARN, tag "Sync" and msg "done" produce "<timestamp> W/Sync: done"; any
        // unknown priority gives '?'.
        val base = "${timestampFormat.format(Instant.now())} $level/$tag: $msg"
        if (t == null) return base
        val sw = StringWriter()
        t.printStackTrace(PrintWriter(sw))
        // Indenting each stack-trace line by four spaces keeps it visually attached to its log
        // line.
        val stackTrace = sw.toString().trimEnd().replace("\n", "\n    ")
        return "$base\n    $stackTrace"
    }
}
