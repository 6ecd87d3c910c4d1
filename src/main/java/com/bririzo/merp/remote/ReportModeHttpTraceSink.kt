/*
 * Adapts the trace sink interface to ReportHttpLog. Requests and responses go through the same
 * synchronized append and differ only in the marker that heads each entry, so both land
 * interleaved in one file.
 */
package com.bririzo.merp.remote

import com.bririzo.merp.core.network.report.HttpTraceSink

/**
 * [HttpTraceSink] that writes requests and responses through [ReportHttpLog].
 * Activity is read from the current Report mode on every call.
 */
object ReportModeHttpTraceSink : HttpTraceSink {

    override val isActive: Boolean
        get() = ReportHttpLog.isActive()

    override fun appendRequest(startLine: String, headers: List<Pair<String, String>>?, body: String, requestId: String?) {
        // When requestId is null, ReportHttpLog takes an id matching r followed by digits from the
        // body, or writes ? if none is found.
        ReportHttpLog.append(
            marker = ReportHttpLog.REQUEST_MARKER,
            startLine = startLine,
            headers = headers,
            body = body,
            requestId = requestId
        )
    }

    override fun appendResponse(startLine: String, headers: List<Pair<String, String>>?, body: String, requestId: String?) {
        // Nothing is written when no report directory is available, because the append returns
        // early in that case.
        ReportHttpLog.append(
            marker = ReportHttpLog.RESPONSE_MARKER,
            startLine = startLine,
            headers = headers,
            body = body,
            requestId = requestId
        )
    }
}
