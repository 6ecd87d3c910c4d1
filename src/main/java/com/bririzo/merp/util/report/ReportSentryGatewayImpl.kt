package com.bririzo.merp.util.report

import io.sentry.Attachment
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.protocol.Feedback

/**
 * Sends a report as Sentry user feedback, with each file of the bundle as an attachment, and waits
 * up to [SubmitFeedbackData.flushTimeoutMs] for it to leave the device.
 */
class ReportSentryGatewayImpl : ReportSentryGateway {

    /**
     * Sentry is enabled only once SentryInitializer has initialised it with a DSN.
     */
    override val isEnabled: Boolean
        get() = Sentry.isEnabled()

    override fun submitFeedback(feedbackData: SubmitFeedbackData) {
        val feedback = Feedback(feedbackData.description).apply {
            contactEmail = feedbackData.userEmail
        }
        val attachments = feedbackData.files.map { Attachment(it.absolutePath, it.name) }
        Sentry.captureFeedback(feedback, Hint.withAttachments(attachments)) { scope ->
            feedbackData.tags.forEach { (key, value) -> scope.setTag(key, value) }
            scope.setTag(TAG_REPORT_ID, feedbackData.reportId)
            // Blank correlation values are left out, as SentryInitializer does for its tags.
            feedbackData.customerId?.takeIf { it.isNotBlank() }?.let { scope.setTag(TAG_CUSTOMER_ID, it) }
            feedbackData.licenseId?.takeIf { it.isNotBlank() }?.let { scope.setTag(TAG_LICENSE_ID, it) }
            feedbackData.odooVersion?.takeIf { it.isNotBlank() }?.let { scope.setTag(TAG_ODOO_VERSION, it) }
        }
        Sentry.flush(feedbackData.flushTimeoutMs)
    }

    private companion object {
        const val TAG_REPORT_ID = "report_id"
        const val TAG_CUSTOMER_ID = "customer_id"
        const val TAG_LICENSE_ID = "license_id"
        const val TAG_ODOO_VERSION = "odoo_version"
    }
}
