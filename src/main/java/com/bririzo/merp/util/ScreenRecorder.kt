/*
 * Records the screen into an MP4 file through a MediaProjection. start sizes the video with
 * computeScaledRecordingSize from the current display metrics, then configures and prepares a
 * MediaRecorder that takes its frames from a surface. It then mirrors the screen into a
 * VirtualDisplay that draws onto that surface, and finally starts recording. The recorder and
 * display are stored in fields only after every step succeeds. If a step fails, start frees
 * whatever it already created and returns a Failure message instead of throwing. release tears the
 * stored objects down, logging errors instead of propagating them, and does nothing when no
 * recording is held.
 */
package com.bririzo.merp.util

import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build
import android.os.Handler
import java.io.File

internal class ScreenRecorder(
    private val context: Context,
    private val handler: Handler,
) {
    /**
     * Outcome of start; Failure carries a readable message that includes the caught exception's
     * message.
     */
    sealed interface Result {
        data object Success : Result
        data class Failure(val reason: String) : Result
    }

    /**
     * Non-null only after a fully successful start, and cleared again by release.
     */
    private var mediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null

    /**
     * The output always goes to the fixed RECORDING_FILE_NAME inside dir.
     */
    fun start(projection: MediaProjection, dir: File): Result {
        val outputFile = File(dir, RECORDING_FILE_NAME)
        val size = computeRecordingSize()
        val recorder = createMediaRecorder()

        configureRecorder(recorder, size, outputFile)

        try {
            // prepare must succeed before createVirtualDisplay reads recorder.surface, because the
            // surface is only available after prepare.
            recorder.prepare()
        } catch (t: Throwable) {
            recorder.release()
            return Result.Failure("MediaRecorder.prepare failed: ${t.message}")
        }

        // Creating the display can throw or return null, and both outcomes release the prepared
        // recorder before returning.
        val display = try {
            createVirtualDisplay(projection, recorder, size)
        } catch (t: Throwable) {
            recorder.release()
            return Result.Failure("Failed to create VirtualDisplay: ${t.message}")
        }

        if (display == null) {
            recorder.release()
            return Result.Failure("VirtualDisplay was null")
        }

        try {
            recorder.start()
        } catch (t: Throwable) {
            // The display is released first so it stops feeding the surface, and reset returns the
            // recorder to idle before it is released.
            display.release()
            recorder.reset()
            recorder.release()
            return Result.Failure("MediaRecorder.start failed: ${t.message}")
        }

        // The fields are assigned only here, so a release after a failed start finds nothing to
        // tear down.
        mediaRecorder = recorder
        virtualDisplay = display
        Logger.i(TAG, "Recording started (${size.width}x${size.height} -> ${outputFile.path})")
        return Result.Success
    }

    fun release() {
        // The display is released before the recorder is stopped, so no frames arrive while it
        // shuts down.
        virtualDisplay?.let {
            try {
                it.release()
            } catch (t: Throwable) {
                Logger.w(TAG, "Failed to release VirtualDisplay", t)
            }
        }
        virtualDisplay = null

        mediaRecorder?.let {
            try {
                // stop throws when no valid frames were recorded; each step has its own try, so
                // reset and release still run.
                it.stop()
            } catch (t: Throwable) {
                Logger.w(TAG, "MediaRecorder.stop failed (likely no frames captured)", t)
            }
            try {
                it.reset()
            } catch (t: Throwable) {
                Logger.w(TAG, "MediaRecorder.reset failed", t)
            }
            try {
                it.release()
            } catch (t: Throwable) {
                Logger.w(TAG, "MediaRecorder.release failed", t)
            }
        }
        // Nulled even if a step threw, so a second release call does nothing.
        mediaRecorder = null
    }

    private fun configureRecorder(
        recorder: MediaRecorder,
        size: RecordingSize,
        outputFile: File,
    ) {
        // MediaRecorder requires this order: the video source before the output format, and the
        // format before the encoder, size, rate and output file.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        recorder.setVideoSize(size.width, size.height)
        recorder.setVideoFrameRate(TARGET_FRAME_RATE)
        recorder.setVideoEncodingBitRate(TARGET_BIT_RATE)
        recorder.setOutputFile(outputFile.absolutePath)
    }

    /**
     * Mirrors the default display at the scaled size onto the recorder's surface, with no callback
     * and the handler given at construction.
     */
    private fun createVirtualDisplay(
        projection: MediaProjection,
        recorder: MediaRecorder,
        size: RecordingSize,
    ): VirtualDisplay? =
        projection.createVirtualDisplay(
            VIRTUAL_DISPLAY_NAME,
            size.width,
            size.height,
            size.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
            recorder.surface,
            null,
            handler,
        )

    /**
     * From API 31 the context constructor is used; older releases use the deprecated no-arg
     * constructor, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun createMediaRecorder(): MediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            MediaRecorder()
        }

    /**
     * The size comes from the current displayMetrics, so the orientation at the time start runs
     * decides which edge becomes the width.
     */
    private fun computeRecordingSize(): RecordingSize {
        val displayMetrics = context.resources.displayMetrics
        return computeScaledRecordingSize(
            widthPx = displayMetrics.widthPixels,
            heightPx = displayMetrics.heightPixels,
            densityDpi = displayMetrics.densityDpi,
        )
    }

    /**
     * The video is encoded at 24 fps and 1.5 Mbit/s.
     */
    private companion object {
        const val TAG = "ScreenRecorder"
        const val TARGET_FRAME_RATE = 24
        const val TARGET_BIT_RATE = 1_500_000
        const val RECORDING_FILE_NAME = "recording.mp4"
        const val VIRTUAL_DISPLAY_NAME = "ReportRecordingDisplay"
    }
}
