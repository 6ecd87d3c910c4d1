package com.bririzo.merp.util.analytics

/**
 * Singleton holding the active analytics router.
 */
object AnalyticsProvider {

    /**
     * Volatile so a router installed at startup is seen by all threads. Until then, every call
     * goes to NoOpRouter and is dropped.
     */
    @Volatile
    var router: AnalyticsRouter = NoOpRouter()

    /** Group type for a customer. */
    const val GROUP_CUSTOMER = "customer"

    /** Group type for a license. */
    const val GROUP_LICENSE = "license"
}
