/*
 * Downloads an APK over HTTP into app storage and hands it to the system package installer.
 * downloadApk returns a cold Flow. While copyStreamWithProgress writes the response body to disk,
 * the flow emits Progress events with formatted byte counts. It then ends with one Success
 * carrying the file, or with one Error. installApk takes the Success file and opens a VIEW intent
 * for it, then finishes the calling activity.
 */
package com.bririzo.merp.enterprise.task

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.bririzo.merp.R
import com.bririzo.merp.util.FileSizeFormatter
import com.bririzo.merp.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateManager {

    companion object {
        private const val TAG = "mERP"
        private const val CACHE_UPDATE_DIR = "ventor_updates"
    }

    sealed class DownloadResult {
        data class Success(val file: File) : DownloadResult()
        data class Progress(val downloaded: String, val total: String) : DownloadResult()
        data class Error(val message: String) : DownloadResult()
    }

    /**
     * Nothing runs until the flow is collected. Each collection downloads again to the same
     * ventor.apk path, and FileOutputStream truncates any earlier copy.
     */
    fun downloadApk(url: String, context: Context): Flow<DownloadResult> = flow {
        try {
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED != state) {
                emit(DownloadResult.Error(context.getString(R.string.toast_mount_error)))
                return@flow
            }

            // On API 24 and up the file goes to internal storage, and the installer reaches it
            // through a FileProvider URI. Below that it goes to the external cache and uses a file
            // URI, matching the branch installApk takes at the same level.
            val ventorCacheDir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File(context.filesDir, CACHE_UPDATE_DIR)
            } else {
                File(context.externalCacheDir, CACHE_UPDATE_DIR)
            }

            if (!ventorCacheDir.exists()) {
                ventorCacheDir.mkdirs()
            }

            val apkFile = File(ventorCacheDir, "ventor.apk")

            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()

            // use closes the response even when an early return@flow leaves the lambda.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    emit(DownloadResult.Error("HTTP error ${response.code}"))
                    return@flow
                }

                val body = response.body
                if (body == null) {
                    emit(DownloadResult.Error("Empty response body"))
                    return@flow
                }

                val inputStream = body.byteStream()
                val outputStream = FileOutputStream(apkFile)
                // This is -1 when the server sends no length, and that value is passed unchanged
                // into every Progress total.
                val totalBytes = body.contentLength()

                // One Progress is emitted per chunk read. For example, a 20,000-byte body yields
                // downloaded values of 8192, 16384 and 20000.
                copyStreamWithProgress(inputStream, outputStream, totalBytes) { bytesDownloaded, total ->
                    // Emit progress
                    val progressDownloaded =
                        FileSizeFormatter.formatFileSize(bytesDownloaded)
                    val progressTotal = FileSizeFormatter.formatFileSize(total)
                    emit(DownloadResult.Progress(progressDownloaded, progressTotal))
                }

                emit(DownloadResult.Success(apkFile))
            }
        } catch (e: Exception) {
            // Any exception, including an I/O failure mid-copy, becomes a single Error carrying
            // its message.
            Logger.e(TAG, "Download error", e)
            emit(DownloadResult.Error(e.message ?: "Unknown error"))
        }
    }

    fun installApk(activity: Activity, file: File) {
        val promptInstall = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val ext = "apk"
            val mime = MimeTypeMap.getSingleton()
            // The MIME type is looked up for the apk extension rather than hard-coded as in the
            // older-API branch.
            val type = mime.getMimeTypeFromExtension(ext)
            promptInstall.setDataAndType(
                FileProvider.getUriForFile(
                    activity, activity.packageName + ".provider", file
                ), type
            )
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This grants the installer read access to the content URI, which it could not open
            // otherwise.
            promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            promptInstall.setDataAndType(
                Uri.fromFile(file), "application/vnd.android.package-archive"
            )
        }

        activity.startActivity(promptInstall)
        // The calling activity is closed right after the installer is launched.
        activity.finish()
    }

    // Copies input to output, reporting (bytes copied, total bytes) after each chunk; closes both streams.
    private suspend fun copyStreamWithProgress(
        input: InputStream,
        output: OutputStream,
        totalBytes: Long,
        onProgress: suspend (Long, Long) -> Unit
    ) {
        // The nested use blocks close the output first, then the input, even when a read or write
        // throws.
        input.use { inStream ->
            output.use { outStream ->
                val buffer = ByteArray(8192)
                var bytesDownloaded = 0L
                var bytesRead: Int
                // read returns -1 at end of stream. Writing only bytesRead bytes matters because
                // the last chunk usually fills just part of the buffer.
                while (inStream.read(buffer).also { bytesRead = it } != -1) {
                    outStream.write(buffer, 0, bytesRead)
                    bytesDownloaded += bytesRead
                    onProgress(bytesDownloaded, totalBytes)
                }
            }
        }
    }
}
