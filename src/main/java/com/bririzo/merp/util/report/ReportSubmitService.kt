/*
 * Each start command uploads one report in a coroutine on the IO dispatcher and then stops with
 * its own start id. On SUCCESS the bundle's directory is deleted and a toast is posted to the main
 * thread. Any other result leaves the directory in place and is only logged. Starts for different
 * reports can run side by side in the service's one scope.
 */
package com.bririzo.merp.util.report

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Toast
import com.bririzo.merp.R
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.cache.FileOpsUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Submits one report bundle through [ReportBundleSubmitter] off the main thread, so the upload
 * outlives the screen that started it. A bundle that could not be sent keeps its pending marker,
 * and [PendingReportUploader] retries it once the device is online again.
 */
class ReportSubmitService : Service() {

    /**
     * SupervisorJob keeps one failed upload from cancelling the others; onDestroy cancels any that
     * are still running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val reportId = intent?.getStringExtra(EXTRA_REPORT_ID)
        if (reportId.isNullOrBlank()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val description = intent.getStringExtra(EXTRA_DESCRIPTION).orEmpty()
        val bugSubcategory = intent.getStringExtra(EXTRA_BUG_SUBCATEGORY).orEmpty()
        scope.launch {
            // The finally block stops this start even when submit throws, and in that case the
            // directory is not deleted.
            try {
                val result = ReportBundleSubmitter(
                    applicationContext,
                    getString(R.string.report_submit_default_message)
                ).submit(reportId, description, bugSubcategory)
                Logger.i(TAG, "Report $reportId: $result")
                if (result == ReportBundleSubmitter.Result.SUCCESS) {
                    FileOpsUtil.deleteRecursivelyQuiet(ReportBundle.reportDir(applicationContext, reportId))
                    // A Toast needs a thread with a looper, so it is posted to the main looper
                    // from the IO thread.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(applicationContext, R.string.report_submit_success, Toast.LENGTH_LONG).show()
                    }
                }
            } finally {
                // Stops only when no later start is pending.
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ReportSubmitService"
        private const val EXTRA_REPORT_ID = "ReportSubmitService.EXTRA_REPORT_ID"
        private const val EXTRA_DESCRIPTION = "ReportSubmitService.EXTRA_DESCRIPTION"
        private const val EXTRA_BUG_SUBCATEGORY = "ReportSubmitService.EXTRA_BUG_SUBCATEGORY"

        @JvmStatic
        fun start(context: Context, reportId: String, description: String, bugSubcategory: String) {
            // A plain startService: the service never calls startForeground.
            context.startService(
                Intent(context, ReportSubmitService::class.java)
                    .putExtra(EXTRA_REPORT_ID, reportId)
                    .putExtra(EXTRA_DESCRIPTION, description)
                    .putExtra(EXTRA_BUG_SUBCATEGORY, bugSubcategory)
            )
        }
    }
}
