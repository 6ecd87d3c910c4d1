package com.bririzo.merp.util.report

import android.content.Context
import java.io.File

/**
 * File names making up a local bug report bundle.
 */
object ReportBundle {
    const val RECORDING_FILE = "recording.mp4"
    const val SESSION_LOG_FILE = "session.log"
    const val HTTP_LOG_FILE = "http.log"
    const val SCREENSHOT_FILE = "screenshot.png"
    /**
     * Marker written into the bundle directory for a report whose upload is still pending.
     * It is a local retry-state marker, not part of the bundle's attachments.
     */
    const val PENDING_MARKER_FILE = "pending_upload"
    const val DEVICE_FILE = "device.json"

    /**
     * PENDING_MARKER_FILE is deliberately absent, so the retry marker is never sent as an
     * attachment.
     */
    val ATTACHMENT_FILES = listOf(RECORDING_FILE, SESSION_LOG_FILE, HTTP_LOG_FILE, SCREENSHOT_FILE, DEVICE_FILE)

    /**
     * cacheDir subdirectory a bundle is staged in (`cacheDir/report_{reportId}`).
     */
    fun reportDir(context: Context, reportId: String): File =
        File(context.cacheDir, "report_$reportId")
}
