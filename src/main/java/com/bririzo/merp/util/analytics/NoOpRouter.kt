package com.bririzo.merp.util.analytics

import android.content.Context

/**
 * No-op implementation of AnalyticsRouter, the default until a real router is set.
 */
class NoOpRouter : AnalyticsRouter {
    /**
     * Every call is discarded, including bindUserSession, so no hashing or property refresh
     * happens before a real router is set.
     */
    override fun trackEvent(name: String, properties: Map<String, Any?>) {}
    override fun setUserId(userId: String?) {}
    override fun setUserProperty(name: String, value: Any?) {}
    override fun setGroup(type: String, name: String?) {}
    override fun setAnalyticsEnabled(isEnabled: Boolean) {}
    override fun refreshUserProperties(applicationContext: Context) {}
    override fun bindUserSession(userId: Int?, applicationContext: Context) {}
}
