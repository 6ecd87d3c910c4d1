package com.bririzo.merp.util.report

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.bririzo.merp.util.ForegroundActivityTracker
import com.bririzo.merp.util.Logger
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Default [Thread.UncaughtExceptionHandler] that captures a screenshot of the foreground
 * Activity into `screenshot.png` before handing the crash on to the previously installed
 * handler.
 *
 *  - The capture is best-effort and waits at most 1500 ms when it has to run on the main thread
 *    from another thread.
 *  - The previous handler is always called afterwards, whether or not the capture succeeded.
 */
class ReportCrashScreenshotHandler private constructor(
    private val previous: Thread.UncaughtExceptionHandler?,
    private val reportDir: File,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any exception during the capture must not suppress the previous handler.
        try {
            captureBlocking()
        } catch (t: Throwable) {
            Logger.e(TAG, "Crash screenshot hook failed", t)
        }
        // If there was no previous handler, nothing further runs here.
        previous?.uncaughtException(thread, throwable)
    }

    private fun captureBlocking() {
        // With no foreground Activity, no screenshot is taken and the crash goes straight on to
        // the previous handler.
        val activity = ForegroundActivityTracker.current() ?: return
        val target = File(reportDir, "screenshot.png")
        // Capture on the main thread: inline if the crashing thread is the main thread,
        // otherwise post to the main looper and wait.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ReportScreenshot.captureSoftware(activity, target)
            return
        }
        val latch = CountDownLatch(1)
        // If the main thread is blocked, this never runs and the timeout ends the wait. The await
        // result is ignored, so a late capture can still finish after chaining.
        Handler(Looper.getMainLooper()).post {
            try {
                ReportScreenshot.captureSoftware(activity, target)
            } finally {
                // Counting down in finally releases the waiting thread right away, even if the
                // capture throws.
                latch.countDown()
            }
        }
        // Bounded wait so the chained handler still gets to run.
        latch.await(CRASH_CAPTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
    }

    companion object {
        private const val TAG = "ReportCrashScreenshot"
        private const val CRASH_CAPTURE_TIMEOUT_MS = 1500L

        /**
         * Installs a crash screenshot handler that wraps the currently-installed
         * default handler.
         *
         * Returns the previous handler so the caller can restore it via [restore].
         */
        fun install(reportDir: File): Thread.UncaughtExceptionHandler? {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            // Calling install twice wraps the handler twice.
            Thread.setDefaultUncaughtExceptionHandler(ReportCrashScreenshotHandler(previous, reportDir))
            return previous
        }

        fun restore(previous: Thread.UncaughtExceptionHandler?) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // Restores only when a ReportCrashScreenshotHandler is still installed, so a handler
            // set by someone else since then is left alone.
            if (current is ReportCrashScreenshotHandler) {
                Thread.setDefaultUncaughtExceptionHandler(previous)
            }
        }
    }
}
