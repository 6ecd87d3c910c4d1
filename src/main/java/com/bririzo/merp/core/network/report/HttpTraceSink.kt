/*
 * Records HTTP request and response traces, each with optional headers and an optional pairing id.
 */
package com.bririzo.merp.core.network.report

interface HttpTraceSink {
    val isActive: Boolean
    fun appendRequest(startLine: String, headers: List<Pair<String, String>>?, body: String, id: String?)
    fun appendResponse(startLine: String, headers: List<Pair<String, String>>?, body: String, id: String?)
}
