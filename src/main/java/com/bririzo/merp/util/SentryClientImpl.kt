/*
 * Implements SentryClient with the Sentry Android SDK. init copies InitParams into
 * SentryAndroid.init together with fixed timeouts and an attachment size limit. Depending on the
 * flags, it also removes the uncaught exception integration and turns on debug output. The other
 * methods edit the current Sentry scope. The user setters reuse the scope's existing User, so id,
 * username and email build up instead of replacing one another.
 */
package com.bririzo.merp.util

import android.content.Context
import io.sentry.Sentry
import io.sentry.UncaughtExceptionHandlerIntegration
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User

internal class SentryClientImpl(
    private val appContext: Context,
) : SentryClient {
    /**
     * Only IllegalArgumentException is caught and logged; any other exception from init propagates
     * to the caller.
     */
    override fun init(params: SentryClient.InitParams) {
        try {
            SentryAndroid.init(appContext) { options ->
                options.dsn = params.dsn
                options.environment = params.environment
                options.release = params.release
                options.tracesSampleRate = params.tracesSampleRate
                options.sessionReplay.sessionSampleRate = params.sessionReplaySampleRate
                options.sessionReplay.onErrorSampleRate = params.sessionReplayOnErrorSampleRate
                options.maxAttachmentSize = MAX_ATTACHMENT_SIZE_BYTES
                options.connectionTimeoutMillis = CONNECTION_TIMEOUT_MS
                options.readTimeoutMillis = READ_TIMEOUT_MS
                if (params.removeUncaughtExceptionHandler) {
                    // Without this integration, Sentry does not install its default uncaught
                    // exception handler, so crashes are not reported through it.
                    options.integrations.removeAll { integration ->
                        integration is UncaughtExceptionHandlerIntegration
                    }
                }
                if (params.debug) {
                    options.isDebug = true
                }
            }
        } catch (throwable: IllegalArgumentException) {
            Logger.e("SentryClientImpl", "Sentry init failed", throwable)
        }
    }

    override fun setTag(key: String, value: String) {
        Sentry.configureScope { scope ->
            scope.setTag(key, value)
        }
    }

    override fun removeTag(key: String) {
        Sentry.configureScope { scope ->
            scope.removeTag(key)
        }
    }

    override fun setUserId(userId: String) {
        Sentry.configureScope { scope ->
            scope.user = (scope.user ?: User()).apply {
                id = userId
            }
        }
    }

    override fun setUsername(username: String?) {
        Sentry.configureScope { scope ->
            scope.user = (scope.user ?: User()).apply {
                // A null or blank value clears the username to null, and the same rule applies to
                // email below.
                this.username = username?.takeIf { it.isNotBlank() }
            }
        }
    }

    override fun setEmail(email: String?) {
        Sentry.configureScope { scope ->
            scope.user = (scope.user ?: User()).apply {
                this.email = email?.takeIf { it.isNotBlank() }
            }
        }
    }

    private companion object {
        /**
         * Timeouts are 30 s to connect and 120 s to read, and the attachment limit is 100 MiB.
         */
        const val CONNECTION_TIMEOUT_MS = 30_000
        const val READ_TIMEOUT_MS = 120_000
        const val MAX_ATTACHMENT_SIZE_BYTES = 100L * 1024L * 1024L
    }
}
