/*
 * isActive is false and both append methods do nothing, so ReportModeHttpInterceptor passes
 * requests straight through.
 */
package com.bririzo.merp.core.network.report

object NoOpHttpTraceSink : HttpTraceSink {
    override val isActive: Boolean = false
    override fun appendRequest(startLine: String, headers: List<Pair<String, String>>?, body: String, id: String?) { }
    override fun appendResponse(startLine: String, headers: List<Pair<String, String>>?, body: String, id: String?) { }
}
