package com.bririzo.merp.util.report

import java.io.File

/**
 * One user report as [ReportSentryGateway.submitFeedback] sends it: the text, the tags, the
 * bundle's files and the account/build correlation kept by the pending marker.
 */
data class SubmitFeedbackData(
    val reportId: String,
    val description: String,
    val tags: Map<String, String>,
    val files: List<File>,
    val flushTimeoutMs: Long,
    val userEmail: String?,
    val licenseId: String?,
    val customerId: String?,
    val odooVersion: String?,
)
