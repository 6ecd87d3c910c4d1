package com.bririzo.merp.util

/**
 * Sentry initialisation logic kept behind the [SentryClient] seam so it can
 * be unit-tested without a real Application.
 *
 * Skips initialisation when the flag is disabled or the DSN is blank, sets
 * the flavor tag and device id on start-up, and applies/clears the
 * post-login user/customer/license tags.
 */
class SentryInitializer internal constructor(private val client: SentryClient) {

    /**
     * The feature flag is checked before the DSN, and either guard returns before any tag or user
     * id is set.
     */
    fun init(useFirebaseEnabled: Boolean, buildInfo: BuildInfo, deviceId: String) {
        if (!useFirebaseEnabled) {
            Logger.d(TAG, "Sentry init skipped: USE_FIREBASE_KEY disabled")
            return
        }
        if (buildInfo.dsn.isBlank()) {
            Logger.w(TAG, "Sentry init skipped: SENTRY_DSN is empty (CI variable not injected?)")
            return
        }

        // Release joins name and code with "+", e.g. versionName "2.3.1" and versionCode 57 give
        // "2.3.1+57". All three sample rates are zero.
        client.init(
            SentryClient.InitParams(
                dsn = buildInfo.dsn,
                environment = buildInfo.flavor,
                release = "${buildInfo.versionName}+${buildInfo.versionCode}",
                tracesSampleRate = 0.0,
                sessionReplaySampleRate = 0.0,
                sessionReplayOnErrorSampleRate = 0.0,
                removeUncaughtExceptionHandler = false,
                debug = buildInfo.isDebug
            )
        )
        // The flavor tag and device id are set only after client.init has run.
        client.setTag(TAG_FLAVOR, buildInfo.flavor)
        client.setUserId(deviceId)
        Logger.d(TAG, "Sentry initialized: env=${buildInfo.flavor}, release=${buildInfo.versionName}+${buildInfo.versionCode}")
    }

    /**
     * Apply the post-login identity + domain tag set:
     * - [TAG_CUSTOMER_ID] / [TAG_CLIENT_ID] — client id, skipped when blank.
     * - [TAG_LICENSE_ID] — license id, skipped when blank.
     * - [TAG_ODOO_VERSION] — string-typed, skipped when null or blank.
     * - The user name and e-mail are always (re)applied.
     */
    fun applyPostLoginTags(
        customerId: String,
        licenseId: String,
        odooVersion: String?,
        userName: String? = null,
        userEmail: String? = null
    ) {
        // A blank customer id leaves both customer_id and client_id untouched, so a value from an
        // earlier login stays until clearPostLoginTags runs.
        val customer = customerId.takeIf { it.isNotBlank() }
        customer?.let {
            client.setTag(TAG_CUSTOMER_ID, it)
            client.setTag(TAG_CLIENT_ID, it)
        }
        licenseId.takeIf { it.isNotBlank() }?.let { client.setTag(TAG_LICENSE_ID, it) }
        if (!odooVersion.isNullOrBlank()) client.setTag(TAG_ODOO_VERSION, odooVersion)

        // Nulls are passed straight through, the same calls clearPostLoginTags uses to clear these
        // fields.
        client.setUsername(userName)
        client.setEmail(userEmail)

    }

    /** Clear every post-login tag. */
    fun clearPostLoginTags() {
        // Removes all four post-login keys, including client_id, which always mirrors customer_id.
        client.removeTag(TAG_CUSTOMER_ID)
        client.removeTag(TAG_CLIENT_ID)
        client.removeTag(TAG_LICENSE_ID)
        client.removeTag(TAG_ODOO_VERSION)

        client.setUsername(null)
        client.setEmail(null)

    }

    data class BuildInfo(
        val dsn: String,
        val flavor: String,
        val versionName: String,
        val versionCode: Int,
        val isDebug: Boolean
    )

    companion object {
        private const val TAG = "SentryInitializer"
        private const val TAG_FLAVOR = "flavor"

        private const val TAG_CUSTOMER_ID = "customer_id"
        private const val TAG_CLIENT_ID = "client_id"
        private const val TAG_LICENSE_ID = "license_id"
        private const val TAG_ODOO_VERSION = "odoo_version"
    }
}
