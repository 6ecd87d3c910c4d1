/*
 * Adds context values to each event and passes every call on to each tracker in list order.
 * trackEvent copies the caller's map, fills in screen, user, customer, app version and app id,
 * then hands the one enriched map to every tracker. bindUserSession hashes the id with the server
 * URL and database, sends it through setUserId, then refreshes user properties, so trackers have
 * the new id before the refresh.
 */
package com.bririzo.merp.util.analytics

import android.content.Context

/**
 * Routes analytics calls to one or more [EventTracker]s, automatically
 * enriching every event with context (user ID, customer, app version,
 * current screen) from [contextProvider].
 */
class CompositeAnalyticsRouter(
    private val eventTrackers: List<EventTracker>,
    private val contextProvider: AnalyticsContextProvider
) : AnalyticsRouter {

    override fun trackEvent(name: String, properties: Map<String, Any?>) {
        val enrichedProperties = properties.toMutableMap()

        // Caller values win: putIfAbsent keeps a key the caller set to a non-null value, but fills
        // a key the caller mapped to null. For example, screen = "login" stays "login", while
        // screen = null becomes the resumed screen's key.
        contextProvider.currentScreen()?.let { enrichedProperties.putIfAbsent(PROP_SCREEN, it) }
        contextProvider.odooUserId()?.let { enrichedProperties.putIfAbsent(PROP_ODOO_USER_ID, it) }
        contextProvider.customerId()?.let { enrichedProperties.putIfAbsent(PROP_CUSTOMER_ID, it) }
        enrichedProperties.putIfAbsent(PROP_APP_VERSION, contextProvider.appVersion())
        enrichedProperties.putIfAbsent(PROP_APP_ID, contextProvider.appId())

        // Every tracker gets the same map instance.
        eventTrackers.forEach { it.trackEvent(name, enrichedProperties) }
    }

    override fun setUserId(userId: String?) {
        eventTrackers.forEach { it.setUserId(userId) }
    }

    override fun setUserProperty(name: String, value: Any?) {
        eventTrackers.forEach { it.setUserProperty(name, value) }
    }

    override fun setGroup(type: String, name: String?) {
        eventTrackers.forEach { it.setGroup(type, name) }
    }

    override fun setAnalyticsEnabled(isEnabled: Boolean) {
        eventTrackers.forEach { it.setAnalyticsEnabled(isEnabled) }
    }

    override fun refreshUserProperties(applicationContext: Context) {
        eventTrackers.forEach { it.refreshUserProperties(applicationContext) }
    }

    override fun bindUserSession(userId: Int?, applicationContext: Context) {
        // A missing or non-positive id clears the user id.
        setUserId(
            if (userId != null && userId > 0) {
                AnalyticsUserId.hash(userId, contextProvider.serverUrl(), contextProvider.db())
            } else {
                null
            }
        )
        refreshUserProperties(applicationContext)
    }

    companion object {
        const val PROP_SCREEN = "screen"
        const val PROP_ODOO_USER_ID = "odoo_user_id"
        const val PROP_CUSTOMER_ID = "customer_id"
        const val PROP_APP_VERSION = "app_version"
        const val PROP_APP_ID = "app_id"
    }
}
