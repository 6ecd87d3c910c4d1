/*
 * Holds one process-wide Amplitude client and routes all analytics calls through it. init must run
 * first. Until then amplitude stays null, and every track or identify call is skipped through the
 * safe call. Events are batched, using a queue size of 100 and a 500-second flush interval, and go
 * to the EU server zone with session autocapture. trackSelectContent and trackFeature add fixed
 * event names and property keys on top of the client.
 */
package com.bririzo.merp.util

import android.app.Application
import android.content.Context

import com.amplitude.android.Amplitude
import com.amplitude.android.Configuration
import com.amplitude.android.autocaptureOptions
import com.amplitude.core.ServerZone
import com.bririzo.merp.enterprise.DeviceUtil

object AmplitudeAnalytics {

    /**
     * Only init assigns this, and callers read it through the public getter.
     */
    var amplitude: Amplitude? = null
        private set

    fun init(applicationContext: Application) {
        val serverZone = ServerZone.EU
        val deviceId = DeviceUtil.generateDeviceId(applicationContext)
        // The opt-out flag is read once here from the analytics setting. In this object, nothing
        // passes a later change of that setting to the client.
        val configuration = Configuration(
            apiKey = "AMPLITUDE_API_KEY_PLACEHOLDER",
            context = applicationContext,
            flushQueueSize = 100,
            flushIntervalMillis = 500000,
            useBatch = true,
            autocapture = autocaptureOptions {
                +sessions
            },
            serverZone = serverZone,
            deviceId = deviceId,
            optOut = !AnalyticsUtil.shared().isAnalyticsEnabled
        )
        amplitude = Amplitude(configuration)
    }

    fun setUserProperty(property: String, value: Any?) {
        amplitude?.identify(mapOf(property to value))
    }

    @JvmOverloads
    fun track(eventType: String, eventProperties: Map<String, Any?>? = null) {
        amplitude?.track(
            eventType = eventType,
            eventProperties = eventProperties
        )
    }

    fun trackSelectContent(itemName: String, context: Context) {
        // This is the simple class name of the given context. For example, a context whose class
        // is com.example.MainActivity gives "MainActivity".
        val contentType = context.javaClass.name.substringAfterLast('.')
        track(
            eventType = "select_content", //TODO move to constant
            eventProperties = mapOf(
                "item_name" to itemName,
                "content_type" to contentType,
            )
        )
    }

    @JvmOverloads
    fun trackFeature(name: String, screenName: String? = null, methodName: String? = null){
        amplitude?.track(
            eventType = "select_feature", //TODO move to constant
            eventProperties = mapOf(
                "feature_name" to name,
                "screen" to screenName,
                "method" to methodName,
            )
        )
    }
}
