package com.bririzo.merp.util.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

/**
 * Central provider for analytics context, giving the analytics router access to
 * current screen, Odoo user ID, customer ID, app version, server URL and database.
 *
 * Holds references to the current foreground activity and fragment for screen tagging,
 * plus values injected from the application layer via lambda callbacks.
 */
class AnalyticsContextProvider(
    private val application: Application,
    private val odooUserIdProvider: () -> String?,
    private val customerIdProvider: () -> String?,
    private val appVersionProvider: () -> String,
    private val serverUrlProvider: () -> String?,
    private val dbProvider: () -> String?
) {

    /**
     * Written by lifecycle callbacks and read by currentScreen() from any thread that tracks an
     * event. Weak references keep a finished activity or fragment collectable.
     */
    @Volatile
    private var currentResumedActivity: WeakReference<Activity>? = null

    @Volatile
    private var currentResumedFragment: WeakReference<Fragment>? = null

    /**
     * Only AnalyticsScreen fragments replace the recorded fragment; any other resumed fragment
     * leaves the previous one in place.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f is AnalyticsScreen) {
                currentResumedFragment = WeakReference(f)
            }
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (currentResumedFragment?.get() === f) {
                currentResumedFragment = null
            }
        }
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {
                // Cleared only if the pausing activity is still the recorded one, so an activity
                // recorded later is not dropped.
                if (currentResumedActivity?.get() === activity) {
                    currentResumedActivity = null
                }
            }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                currentResumedActivity = WeakReference(activity)

                if (activity is FragmentActivity) {
                    // Passing true also reports child fragments nested inside other fragments.
                    activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                        fragmentCallbacks, true
                    )
                }
            }
        })
    }

    /**
     * Returns the analytics screen key of the current foreground screen.
     *
     * Prefers the resumed fragment's key over the resumed activity's key.
     */
    fun currentScreen(): String? {
        // A null or empty fragment key falls through to the activity's key.
        val fragment = currentResumedFragment?.get() as? AnalyticsScreen
        val fragmentKey = fragment?.analyticsScreenKey?.takeIf { it.isNotEmpty() }
        if (fragmentKey != null) return fragmentKey

        val activity = currentResumedActivity?.get() as? AnalyticsScreen
        return activity?.analyticsScreenKey?.takeIf { it.isNotEmpty() }
    }

    fun odooUserId(): String? = odooUserIdProvider()

    fun customerId(): String? = customerIdProvider()

    fun appVersion(): String = appVersionProvider()

    fun serverUrl(): String? = serverUrlProvider()

    fun db(): String? = dbProvider()

    fun appId(): String = application.packageName
}
