/*
 * Passes tracker calls on to a FirebaseAnalytics instance. Events become Bundles, while user id,
 * user properties and the collection switch go straight through. setGroup and
 * refreshUserProperties do nothing.
 */
package com.bririzo.merp.util.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * EventTracker implementation backed by Firebase Analytics.
 */
class FirebaseEventTracker(
    private val firebaseAnalytics: FirebaseAnalytics
) : EventTracker {

    override fun trackEvent(name: String, properties: Map<String, Any?>) {
        firebaseAnalytics.logEvent(
            name,
            Bundle().apply {
                // Each value is stored by its runtime type. Any other type, for example a List or
                // an enum, is stored as its toString() text.
                properties.forEach { (key, value) ->
                    when (value) {
                        is String -> putString(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is Double -> putDouble(key, value)
                        is Float -> putFloat(key, value)
                        is Boolean -> putBoolean(key, value)
                        null -> putString(key, null)
                        else -> putString(key, value.toString())
                    }
                }
            }
        )
    }

    override fun setUserId(userId: String?) {
        firebaseAnalytics.setUserId(userId)
    }

    override fun setUserProperty(name: String, value: Any?) {
        // A non-null value is sent as its string form, and null stays null.
        firebaseAnalytics.setUserProperty(name, value?.toString())
    }

    override fun setAnalyticsEnabled(isEnabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(isEnabled)
    }

    override fun setGroup(type: String, name: String?) {}

    override fun refreshUserProperties(applicationContext: Context) {}
}
