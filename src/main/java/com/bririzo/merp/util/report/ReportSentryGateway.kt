package com.bririzo.merp.util.report

/**
 * Seam over Sentry user-feedback submission.
 */
interface ReportSentryGateway {

    /**
     * `true` when feedback can be delivered. Defaults to `true`.
     */
    val isEnabled: Boolean get() = true

    /**
     * Deliver [feedbackData] to Sentry.
     */
    fun submitFeedback(feedbackData: SubmitFeedbackData)
}
