package com.bririzo.merp.util.analytics

import android.content.Context

/**
 * Interface for a single analytics event tracker.
 *
 * Used by [CompositeAnalyticsRouter] to fan out analytics calls to
 * one or more tracker implementations.
 */
interface EventTracker {
    /**
     * Receives properties already enriched by the router.
     */
    fun trackEvent(name: String, properties: Map<String, Any?>)
    /**
     * Null clears the user id.
     */
    fun setUserId(userId: String?)
    fun setUserProperty(name: String, value: Any?)

    /** Attach this device to a group entry. */
    fun setGroup(type: String, name: String?)

    /** Enable or disable analytics collection. */
    fun setAnalyticsEnabled(isEnabled: Boolean)

    /**
     * Implementations may ignore this.
     */
    fun refreshUserProperties(applicationContext: Context)
}
