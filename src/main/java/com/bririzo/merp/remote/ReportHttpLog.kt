package com.bririzo.merp.remote

import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.ReportMode
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.apache.http.Header

/**
 * Appends HTTP trace entries into the active Report directory (`http.log`).
 *
 * Format per entry:
 * ```
 * >>> yyyy-MM-dd HH:mm:ss.SSS [rid]
 * POST https://erp.example/web/dataset/call_kw HTTP/2
 * Authorization: Bearer ...
 * Content-Type: application/json
 * Content-Length: 142
 *
 * {"id":1,...}
 *
 * <<< yyyy-MM-dd HH:mm:ss.SSS [rid]
 * HTTP/2 200 OK
 * Content-Type: application/json
 * Content-Length: 2
 *
 * {"id":1,"result":[]}
 *
 * ```
 */
object ReportHttpLog {

    const val REQUEST_MARKER = ">>>"
    const val RESPONSE_MARKER = "<<<"
    private const val FILE_NAME = "http.log"
    /**
     * Matches a string id such as "id":"r12" and captures r12; numeric ids like "id":1 do not
     * match.
     */
    private val REQUEST_ID_PATTERN = Regex("\"id\"\\s*:\\s*\"(r\\d+)\"")

    @JvmStatic
    fun isActive(): Boolean = ReportMode.isActive.get()

    /**
     * Header-based entry; the request id is taken from the body.
     */
    @JvmStatic
    fun append(marker: String, startLine: String, headers: Iterable<Header>?, body: String) {
        val pairs = headers?.map { it.name to it.value }
        append(marker, startLine, pairs, body, requestId = null)
    }

    /** Entry point used by [ReportModeHttpTraceSink]. */
    @JvmStatic
    @Synchronized
    fun append(
        marker: String,
        startLine: String,
        headers: List<Pair<String, String>>?,
        body: String,
        requestId: String?
    ) {
        // Nothing is written unless a report directory exists.
        val dir = ReportMode.reportDir() ?: return
        // Locale.US keeps the timestamp digits and format the same on every device locale.
        val ts = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val id = requestId ?: extractRequestId(body)
        val entry = buildString {
            append(marker).append(' ').append(ts).append(" [").append(id).append("]\n")
            append(startLine).append('\n')
            headers?.forEach { (name, value) ->
                append(name).append(": ").append(value).append('\n')
            }
            // The blank line ends the headers; the trailing blank line after the body separates
            // entries.
            append('\n')
            append(body).append("\n\n")
        }
        val file = File(dir, FILE_NAME)
        try {
            file.appendText(entry)
        } catch (e: IOException) {
            Logger.e("mERP", "Unable to append report $FILE_NAME (${file.absolutePath})", e)
        }
    }

    /**
     * Without a string id in the body the entry is tagged [?].
     */
    private fun extractRequestId(body: String?): String =
        body?.let { REQUEST_ID_PATTERN.find(it)?.groupValues?.get(1) } ?: "?"
}
