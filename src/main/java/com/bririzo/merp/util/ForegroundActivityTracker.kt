/*
 * Keeps a weak reference to the most recently started or resumed activity, so other code can look
 * it up without keeping it from being garbage collected.
 */
package com.bririzo.merp.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object ForegroundActivityTracker {

  @Volatile
  private var current: WeakReference<Activity>? = null

  fun current(): Activity? = current?.get()

  fun register(application: Application) {
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityStarted(activity: Activity) { current = WeakReference(activity) }
      override fun onActivityResumed(activity: Activity) { current = WeakReference(activity) }
      override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is the tracked one; pausing or stopping never
        // clears it, so current() may return an activity that is in the background.
        if (current?.get() === activity) current = null
      }
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
      override fun onActivityPaused(activity: Activity) {}
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
      override fun onActivityStopped(activity: Activity) {}
    })
  }
}
