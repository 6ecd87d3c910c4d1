/*
 * Wraps the Sentry calls the app uses: a one-time init from InitParams, then scope tags and user
 * identity fields. Callers can depend on this interface instead of the SDK.
 */
package com.bririzo.merp.util

internal interface SentryClient {
    fun init(params: InitParams)

    fun setTag(key: String, value: String)

    fun removeTag(key: String)

    fun setUserId(userId: String)

    fun setUsername(username: String?)

    fun setEmail(email: String?)

    data class InitParams(
        val dsn: String,
        val environment: String,
        val release: String,
        val tracesSampleRate: Double,
        val sessionReplaySampleRate: Double,
        val sessionReplayOnErrorSampleRate: Double,
        val removeUncaughtExceptionHandler: Boolean,
        val debug: Boolean,
    )
}
