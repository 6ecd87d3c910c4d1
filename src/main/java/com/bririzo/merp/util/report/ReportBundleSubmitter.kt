/*
 * Decides whether one on-disk bug report bundle is uploaded as a feedback event through a
 * ReportSentryGateway, and keeps retry state in a JSON file named pending_upload inside the report
 * directory. A submit pass reads any existing marker, then checks in order that the gateway is
 * enabled, writes device.json, gathers non-empty attachments, enforces the size cap, checks
 * connectivity and finally the attempt cap. Deferred outcomes rewrite the marker with an unchanged
 * attempt count, while terminal outcomes delete it. The companion's writeMarker and
 * readPendingMarker convert the marker to and from JSON with one shared Gson instance.
 */
package com.bririzo.merp.util.report

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.Logger
import java.io.File
import java.io.IOException

/**
 * Uploads a persisted [ReportBundle] directory to Sentry as a user_report feedback event with all
 * non-empty artifacts attached.
 *
 * The submitter encapsulates the policy for "when do we actually send this?":
 *  - A small JSON pending marker at `<reportDir>/pending_upload` keeps the user's free-text
 *    description, bug subcategory, attempt count and account/build correlation so a later call
 *    can resubmit.
 *  - If the gateway is not enabled, the marker is written and the submit is deferred.
 *  - When offline, the marker is written and the submit is deferred.
 *  - Bundles larger than [maxBundleBytes] in total abort the submit with `ABORTED_OVERSIZE`.
 *  - A [MAX_ATTEMPTS] cap is enforced via the marker; once exceeded, the marker is deleted.
 */
class ReportBundleSubmitter(
    private val context: Context,
    private val defaultMessage: String,
    private val gateway: ReportSentryGateway = ReportSentryGatewayImpl(),
    private val isOnline: () -> Boolean = { defaultIsOnline(context) },
    private val writeDeviceContext: (File) -> Unit = { dir -> ReportDeviceContext.write(context, dir) },
    private val licenseId: () -> String = { ErpPreference.getLicenseId(context) },
    private val customerId: () -> String = { ErpPreference.getCustomerId(context) },
    private val odooVersion: () -> String = { ErpPreference.getOdooVersion(context) },
    private val maxBundleBytes: Long = MAX_BUNDLE_BYTES,
) {

    /** Result of a submit attempt. */
    enum class Result {
        /**
         * Returned after the gateway call completes without throwing; the marker is deleted first.
         */
        SUCCESS,
        /**
         * Covers a disabled gateway, no connectivity and a thrown RuntimeException; the marker
         * stays on disk for a later pass.
         */
        RETRYABLE_FAILURE,
        /**
         * Returned for a missing report directory, no usable attachments or an exceeded attempt
         * cap.
         */
        GAVE_UP,
        /**
         * Returned when the summed attachment sizes exceed maxBundleBytes; the marker is deleted.
         */
        ABORTED_OVERSIZE,
    }

    // The JSON keys come from SerializedName, so renaming a property does not change the stored
    // format, but renaming a key makes older markers unreadable.
    data class PendingMarker(
        @SerializedName("description") val description: String,
        @SerializedName("bug_subcategory") val bugSubcategory: String,
        @SerializedName("attempt_count") val attemptCount: Int = 0,
        @SerializedName("user_email") val userEmail: String? = null,
        @SerializedName("customer_id") val customerId: String? = null,
        @SerializedName("license_id") val licenseId: String? = null,
        @SerializedName("odoo_version") val odooVersion: String? = null,
    )

    /**
     * Run one submit pass against [reportId]'s on-disk bundle.
     */
    fun submit(
        reportId: String,
        description: String,
        bugSubcategory: String,
    ): Result {
        /**
         * A missing directory gives up without touching any marker, because the marker would live
         * inside that directory.
         */
        val reportDir = ReportBundle.reportDir(context, reportId)
        if (!reportDir.isDirectory) {
            Logger.w(TAG, "Report dir missing for $reportId; nothing to submit")
            return Result.GAVE_UP
        }

        val markerFile = File(reportDir, "pending_upload")
        /**
         * A marker that is malformed, unreadable or incomplete reads as null, so the attempt count
         * restarts at zero.
         */
        val existingMarker = markerFile.takeIf { it.exists() }?.let { readPendingMarker(it) }
        var attempts = existingMarker?.attemptCount ?: 0
        val userEmail = existingMarker?.userEmail
        // Account/build correlation prefers what the marker persisted; otherwise it is read on
        // first use.
        val capturedCustomerId by lazy { existingMarker?.customerId ?: customerId() }
        /**
         * Being lazy, the preference getters run only if a marker is written or the gateway is
         * called, so the empty-attachment and oversize exits never read them.
         */
        val capturedLicenseId by lazy { existingMarker?.licenseId ?: licenseId() }
        val capturedOdooVersion by lazy { existingMarker?.odooVersion ?: odooVersion() }

        /**
         * This check comes before device.json is written, so a disabled gateway leaves the bundle
         * untouched apart from the marker.
         */
        if (!gateway.isEnabled) {
            Logger.w(TAG, "Sentry not enabled; deferring submit for $reportId")
            writeMarker(
                reportDir,
                PendingMarker(
                    description = description, bugSubcategory = bugSubcategory,
                    attemptCount = attempts, userEmail = userEmail,
                    customerId = capturedCustomerId, licenseId = capturedLicenseId,
                    odooVersion = capturedOdooVersion,
                ),
            )
            return Result.RETRYABLE_FAILURE
        }

        // device.json is written right before the attachments are gathered.
        runCatching { writeDeviceContext(reportDir) }
            .onFailure { Logger.w(TAG, "device.json assembly failed", it) }

        // Gather the files that should be in the bundle. Missing and empty files are excluded.
        val files = ReportBundle.ATTACHMENT_FILES
            .map { File(reportDir, it) }
            .filter { it.exists() && it.length() > 0L }

        /**
         * Only a warning: a missing recording does not stop the pass if other attachments exist.
         */
        if (!File(reportDir, "recording.mp4").let { it.exists() && it.length() > 0 }) {
            Logger.w(TAG, "recording.mp4 missing/empty for $reportId; submitting remaining artifacts")
        }

        /**
         * Deleting the marker here means a later pass will not retry a bundle with nothing to
         * send.
         */
        if (files.isEmpty()) {
            Logger.w(TAG, "No non-empty attachments for $reportId; giving up")
            markerFile.delete()
            return Result.GAVE_UP
        }

        /**
         * For example, 60 MB plus 25 MB of attachments gives 89,128,960 bytes, above the
         * 83,886,080-byte default, so the pass aborts.
         */
        val totalBytes = files.sumOf { it.length() }
        if (totalBytes > maxBundleBytes) {
            Logger.w(TAG, "Bundle for $reportId is $totalBytes bytes (> $maxBundleBytes); aborting")
            markerFile.delete()
            return Result.ABORTED_OVERSIZE
        }

        /**
         * Connectivity is checked after the size check, so an oversize bundle is dropped even
         * while offline.
         */
        if (!isOnline()) {
            Logger.w(TAG, "Offline; deferring submit for $reportId")
            writeMarker(
                reportDir,
                PendingMarker(
                    description = description, bugSubcategory = bugSubcategory,
                    attemptCount = attempts, userEmail = userEmail,
                    customerId = capturedCustomerId, licenseId = capturedLicenseId,
                    odooVersion = capturedOdooVersion,
                ),
            )
            return Result.RETRYABLE_FAILURE
        }

        /**
         * Deferred passes never reach this increment. A marker holding 2 becomes 3, which passes
         * the cap and is sent; the next failed pass reads 3, computes 4 and gives up.
         */
        attempts += 1
        if (attempts > MAX_ATTEMPTS) {
            Logger.w(TAG, "Bug report $reportId exhausted $MAX_ATTEMPTS attempts; giving up")
            markerFile.delete()
            return Result.GAVE_UP
        }
        // Persist the incremented count BEFORE the network call so a process death mid-submit
        // doesn't lose the count.
        writeMarker(
            reportDir,
            PendingMarker(
                description = description, bugSubcategory = bugSubcategory,
                attemptCount = attempts, userEmail = userEmail,
                customerId = capturedCustomerId, licenseId = capturedLicenseId,
                odooVersion = capturedOdooVersion,
            ),
        )

        return try {
            // A blank description such as "  " is replaced by defaultMessage before sending.
            val effectiveDescription = description.ifBlank { defaultMessage }
            val tags = mapOf(
                TAG_REPORT_TYPE to VALUE_USER_REPORT,
                TAG_BUG_SUBCATEGORY to bugSubcategory,
            )

            // Only a RuntimeException is caught below; any other exception propagates and leaves
            // the incremented marker in place.
            gateway.submitFeedback(
                SubmitFeedbackData(
                    reportId = reportId,
                    description = effectiveDescription,
                    tags = tags,
                    files = files,
                    flushTimeoutMs = FLUSH_TIMEOUT_MS,
                    userEmail = userEmail,
                    licenseId = capturedLicenseId,
                    customerId = capturedCustomerId,
                    odooVersion = capturedOdooVersion,
                ),
            )
            Logger.i(
                TAG,
                "Submitted bug report $reportId " +
                    "(attempt $attempts, ${files.size} attachments, $totalBytes bytes)",
            )
            // Removing the marker stops a later pass from resubmitting a report that was already
            // delivered.
            markerFile.delete()
            Result.SUCCESS
        } catch (e: RuntimeException) {
            Logger.e(TAG, "Sentry submit failed for $reportId (attempt $attempts)", e)
            Result.RETRYABLE_FAILURE
        }
    }

    companion object {
        private const val TAG = "ReportBundleSubmitter"
        /**
         * 80 × 1024 × 1024 = 83,886,080 bytes, the default for maxBundleBytes.
         */
        const val MAX_BUNDLE_BYTES: Long = 80L * 1024L * 1024L // 80 MB.
        const val MAX_ATTEMPTS: Int = 3
        private const val VALUE_USER_REPORT = "user_report"
        private const val TAG_REPORT_TYPE = "report_type"
        private const val TAG_BUG_SUBCATEGORY = "bug_subcategory"
        /**
         * Three minutes, passed through to the gateway inside SubmitFeedbackData.
         */
        private const val FLUSH_TIMEOUT_MS = 180_000L

        private const val MARKER_DESCRIPTION = "description"
        private const val MARKER_SUBCATEGORY = "bug_subcategory"
        private const val MARKER_ATTEMPTS = "attempt_count"
        private const val MARKER_USER_EMAIL = "user_email"
        private const val MARKER_CUSTOMER_ID = "customer_id"
        private const val MARKER_LICENSE_ID = "license_id"
        private const val MARKER_ODOO_VERSION = "odoo_version"

        private val GSON: Gson = Gson()

        private fun defaultIsOnline(context: Context): Boolean =
            LoadHelper.isNetworkAvailable(context)

        /**
         * Overwrites any existing marker in full; a write failure is only logged, so the deferred
         * state or the incremented count may not persist.
         */
        fun writeMarker(dir: File, marker: PendingMarker) {
            val json = GSON.toJson(marker)
            runCatching {
                // The file name must match the one submit reads and deletes.
                File(dir, "pending_upload").writeText(json)
            }.onFailure { Logger.w(TAG, "Failed to write pending marker", it) }
        }

        fun readPendingMarker(file: File): PendingMarker? = try {
            // Gson fills the fields without running the Kotlin constructor, so a missing key can
            // leave a non-null String property null, and an empty file yields a null result.
            val marker = GSON.fromJson(file.readText(), PendingMarker::class.java)
            // Rejects markers lacking either required field so that callers never see a null
            // description or subcategory.
            if (marker?.description != null && marker.bugSubcategory != null) {
                marker
            } else {
                Logger.w(TAG, "Incomplete pending marker: ${file.absolutePath}")
                null
            }
        } catch (e: JsonSyntaxException) {
            Logger.w(TAG, "Malformed pending marker: ${file.absolutePath}", e)
            null
        } catch (e: IOException) {
            Logger.w(TAG, "Unreadable pending marker: ${file.absolutePath}", e)
            null
        }
    }
}
