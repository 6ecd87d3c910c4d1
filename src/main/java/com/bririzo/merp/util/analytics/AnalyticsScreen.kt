package com.bririzo.merp.util.analytics

/**
 * Marker interface for Android Activities or Fragments to expose their
 * screen name to [CompositeAnalyticsRouter]. The router queries this on
 * every trackEvent call to automatically attach a screen parameter.
 */
interface AnalyticsScreen {

   /**
    * Null or empty means no key, so the activity's key is used instead.
    */
   val analyticsScreenKey: String?
}
