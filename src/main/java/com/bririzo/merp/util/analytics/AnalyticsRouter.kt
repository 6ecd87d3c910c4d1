package com.bririzo.merp.util.analytics

import android.content.Context

/**
 * Routes analytics calls to one or more [EventTracker]s.
 */
interface AnalyticsRouter {
    /** Log an analytics event with optional properties. */
    fun trackEvent(name: String, properties: Map<String, Any?> = emptyMap())

    /** Set the user ID for subsequent events */
    fun setUserId(userId: String?)

    /** Set a custom user property */
    fun setUserProperty(name: String, value: Any?)

    /**
     * Attach the current user to a group entry, e.g. [AnalyticsProvider.GROUP_CUSTOMER]
     * or [AnalyticsProvider.GROUP_LICENSE].
     */
    fun setGroup(type: String, name: String?)

    /** Enable or disable analytics collection. */
    fun setAnalyticsEnabled(isEnabled: Boolean)

    /** Refresh user properties. */
    fun refreshUserProperties(applicationContext: Context)

    /**
     * Binds the user identity after a session is established and refreshes user
     * properties. The raw Odoo user id is hashed before it is set as the user id.
     */
    fun bindUserSession(userId: Int?, applicationContext: Context)
}
