/*
 * Runs a screen recording for a bug report as a foreground service, from the capture consent to
 * the feedback dialog. onStartCommand checks the extras, goes foreground, registers the stop
 * receiver, starts the report session and the crash-screenshot handler, takes the projection and
 * starts ScreenRecorder, then arms an AutoStopTimer. Each way of ending goes through
 * stopRecording, and isRecording makes it run once. These are the stop broadcast, the projection
 * callback, the timer and a failed start. The handler and the coroutine scope both use the main
 * looper, so this state is read and written on the main thread.
 */
package com.bririzo.merp.util

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.FeedbackActivity
import com.bririzo.merp.util.report.ReportBundle
import com.bririzo.merp.util.report.ReportCrashScreenshotHandler
import com.bririzo.merp.util.report.ReportScreenshot
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service of type mediaProjection that records the screen into a report's bundle while
 * the user reproduces a problem. Report mode logs the session meanwhile. The recording ends from the
 * notification's stop action, when the system ends the projection, or after
 * [AutoStopTimer.MAX_DURATION_MS]; then the last screen is captured and [FeedbackActivity] asks for
 * the description to send.
 */
class ReportRecordingService : Service() {

    /**
     * Main-thread handler passed to the projection callback, the recorder and the auto-stop timer.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope; onDestroy cancels
     * whatever is still running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var notification: RecordingNotification? = null
    private var screenRecorder: ScreenRecorder? = null
    private var projection: MediaProjection? = null
    private var autoStopTimer: AutoStopTimer? = null
    private var previousCrashHandler: Thread.UncaughtExceptionHandler? = null
    private var reportDir: File? = null
    private var reportId = ""
    private var description = ""
    private var startedAt = 0L
    /**
     * Shared guard: true from a valid start until the first stopRecording call.
     */
    private var isRecording = false

    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = stopRecording()
    }

    private val projectionCallback = object : MediaProjection.Callback() {
        // The system ended the projection, for example from the status bar.
        override fun onStop() = stopRecording()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // One recording at a time; a start while recording is ignored.
        if (isRecording) return START_NOT_STICKY
        // A null intent, missing consent data or a blank report id stops the service before any
        // field is set.
        val data = intent?.let { IntentCompat.getParcelableExtra(it, EXTRA_DATA, Intent::class.java) }
        val id = intent?.getStringExtra(EXTRA_REPORT_ID)
        if (data == null || id.isNullOrBlank()) {
            stopSelf()
            return START_NOT_STICKY
        }
        reportId = id
        description = intent.getStringExtra(EXTRA_DESCRIPTION).orEmpty()
        isRecording = true
        startedAt = SystemClock.elapsedRealtime()

        RecordingNotification.createChannel(this)
        val recordingNotification = RecordingNotification(this, ACTION_STOP)
        notification = recordingNotification
        // The service must be in the foreground with the mediaProjection type before the
        // projection is taken.
        ServiceCompat.startForeground(
            this,
            RecordingNotification.NOTIFICATION_ID,
            recordingNotification.ongoing(),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
        ContextCompat.registerReceiver(
            this, stopReceiver, IntentFilter(ACTION_STOP), ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Any exception while starting the report session, installing the crash handler or taking
        // the projection becomes a Failure. The check below then handles it the same way as a
        // failure that the recorder returns.
        val result = try {
            val dir = ReportMode.start(this, reportId)
            reportDir = dir
            // The handler that was in place before is kept, so stopRecording can put it back.
            previousCrashHandler = ReportCrashScreenshotHandler.install(dir)
            val manager = getSystemService(MediaProjectionManager::class.java)
            // The result code is 0 when the extra is absent.
            val mediaProjection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), data)
            projection = mediaProjection
            // The callback has to be registered before the virtual display is created.
            mediaProjection.registerCallback(projectionCallback, handler)
            ScreenRecorder(this, handler).also { screenRecorder = it }.start(mediaProjection, dir)
        } catch (e: Exception) {
            ScreenRecorder.Result.Failure(e.message.orEmpty())
        }
        if (result is ScreenRecorder.Result.Failure) {
            Logger.w(TAG, "Recording not started: ${result.reason}")
            // isRecording is already true here, so stopRecording releases whatever was set up and
            // then opens the feedback screen as well.
            stopRecording()
            return START_NOT_STICKY
        }
        // The timer is armed only after a successful start.
        autoStopTimer = AutoStopTimer(
            handler,
            onWarning = { notification?.showWarning(getString(R.string.report_recording_auto_stop_warning)) },
            onStop = { stopRecording() },
        ).also { it.schedule() }
        return START_NOT_STICKY
    }

    /**
     * Releases the recording and the report session once, captures the screen in front, and opens
     * the recording-complete dialog.
     */
    private fun stopRecording() {
        // The stop receiver, the projection callback, the timer and a failed start can all reach
        // this method. The flag lets only the first call do the work.
        if (!isRecording) return
        isRecording = false
        autoStopTimer?.cancel()
        // unregisterReceiver throws for a receiver that is not registered, so its failure is
        // ignored.
        runCatching { unregisterReceiver(stopReceiver) }
        screenRecorder?.release()
        screenRecorder = null
        projection?.let {
            // The callback is removed before stop(), so this stop does not call back into
            // stopRecording.
            it.unregisterCallback(projectionCallback)
            it.stop()
        }
        projection = null
        ReportCrashScreenshotHandler.restore(previousCrashHandler)
        notification?.cancelWarning()
        // Whole seconds since startedAt, rounded down: 95 400 ms gives 95.
        val durationSec = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt()
        // The screenshot is captured before ReportMode.stop ends the session, then the feedback
        // screen opens, and only then does the service leave the foreground and stop itself.
        scope.launch {
            val dir = reportDir
            val activity = ForegroundActivityTracker.current()
            // There is no screenshot when reportDir was never set, for example when
            // ReportMode.start threw, or when no activity is in front.
            if (dir != null && activity != null) {
                ReportScreenshot.capture(activity, File(dir, ReportBundle.SCREENSHOT_FILE))
            }
            ReportMode.stop()
            startActivity(FeedbackActivity.recordingCompleteIntent(this@ReportRecordingService, reportId, description, durationSec))
            ServiceCompat.stopForeground(this@ReportRecordingService, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    override fun onDestroy() {
        // Cancels the pending stop coroutine if the service is destroyed before it finishes.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ReportRecordingService"
        private const val ACTION_STOP = "com.bririzo.merp.util.ReportRecordingService.ACTION_STOP"
        private const val EXTRA_REPORT_ID = "ReportRecordingService.EXTRA_REPORT_ID"
        private const val EXTRA_DESCRIPTION = "ReportRecordingService.EXTRA_DESCRIPTION"
        private const val EXTRA_RESULT_CODE = "ReportRecordingService.EXTRA_RESULT_CODE"
        private const val EXTRA_DATA = "ReportRecordingService.EXTRA_DATA"

        /**
         * [resultCode] and [data] are the screen-capture consent that
         * [MediaProjectionPermissionRequester] hands to its onGranted callback.
         */
        fun start(context: Context, reportId: String, description: String, resultCode: Int, data: Intent) {
            // Started as a foreground service because onStartCommand calls startForeground.
            ContextCompat.startForegroundService(
                context,
                Intent(context, ReportRecordingService::class.java)
                    .putExtra(EXTRA_REPORT_ID, reportId)
                    .putExtra(EXTRA_DESCRIPTION, description)
                    .putExtra(EXTRA_RESULT_CODE, resultCode)
                    .putExtra(EXTRA_DATA, data)
            )
        }
    }
}
