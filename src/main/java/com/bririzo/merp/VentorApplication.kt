/*
 * Starts the process-wide services in a fixed order on top of the parent's onCreate. Dependency
 * setup comes first, then Sentry is configured from manifest metadata and the analytics flag.
 * Analytics events then go through one router that fans out to the available trackers. The report,
 * cache and exit-info jobs start last. The router's context lambdas read the session and
 * preferences each time they run, not once at startup.
 */
package com.bririzo.merp

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.preference.PreferenceManager
import com.bririzo.merp.di.bootstrap
import com.bririzo.merp.di.observeTeamModeResume
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.util.AmplitudeAnalytics
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ForegroundActivityTracker
import com.bririzo.merp.util.RecordingNotification
import com.bririzo.merp.util.SentryClientImpl
import com.bririzo.merp.util.SentryInitializer
import com.bririzo.merp.util.analytics.AmplitudeEventTracker
import com.bririzo.merp.util.analytics.AnalyticsContextProvider
import com.bririzo.merp.util.analytics.AnalyticsProvider
import com.bririzo.merp.util.analytics.CompositeAnalyticsRouter
import com.bririzo.merp.util.analytics.FirebaseEventTracker
import com.bririzo.merp.util.cache.CacheCleanupManagerImpl
import com.bririzo.merp.util.exitinfo.ProcessExitReporter
import com.bririzo.merp.util.report.PendingReportUploader
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The application: [OpenERPApplication]'s setup, then the process-wide parts the app starts once
 * per process: Koin, crash reporting through Sentry, the analytics router, and the report, cache and
 * exit-info housekeeping.
 */
open class VentorApplication : OpenERPApplication() {

    /**
     * Applies and clears the post-login Sentry tags (LoadHelper).
     */
    lateinit var sentryInitializer: SentryInitializer
        /**
         * Only onCreate assigns it. Reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        bootstrap(this)
        observeTeamModeResume()
        ForegroundActivityTracker.register(this)

        // The analytics choice was read by OpenERPApplication's AnalyticsUtil.init.
        val analyticsEnabled = AnalyticsUtil.shared().isAnalyticsEnabled
        sentryInitializer = SentryInitializer(SentryClientImpl(this))
        // The same analytics flag also reaches ProcessExitReporter below.
        sentryInitializer.init(analyticsEnabled, buildInfo(), DeviceUtil.generateDeviceId(this))

        AmplitudeAnalytics.init(this)
        // listOfNotNull drops the Amplitude tracker when AmplitudeAnalytics.init left no client,
        // leaving only the Firebase tracker.
        val trackers = listOfNotNull(
            AmplitudeAnalytics.amplitude?.let { AmplitudeEventTracker(it) },
            FirebaseEventTracker(FirebaseAnalytics.getInstance(this)),
        )
        // Each provider is a lambda, so user id, server URL and database are read at each event
        // and follow later logins and logouts. The session-based ones give null while no session
        // exists.
        AnalyticsProvider.router = CompositeAnalyticsRouter(
            trackers,
            AnalyticsContextProvider(
                application = this,
                odooUserIdProvider = { ErpService.getInstance().session?.userId?.toString() },
                customerIdProvider = { ErpPreference.getCustomerId(this) },
                appVersionProvider = { versionName() },
                serverUrlProvider = { ErpPreference.getServerUrl(this) },
                dbProvider = { ErpService.getInstance().session?.db },
            )
        )

        RecordingNotification.createChannel(this)
        // Read once and shared by the cache cleanup and the exit reporter.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        PendingReportUploader.runAsync(this)
        CacheCleanupManagerImpl(this, preferences).runBootCleanupAsync()
        ProcessExitReporter.runAsync(this, preferences, analyticsEnabled)
    }

    /**
     * A missing versionName gives the empty string.
     */
    private fun versionName(): String =
        packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

    /**
     * The DSN and environment come from Sentry's own manifest settings (io.sentry.dsn,
     * io.sentry.environment); without a DSN Sentry stays off.
     */
    @Suppress("DEPRECATION")
    private fun buildInfo(): SentryInitializer.BuildInfo {
        // Without metaData, the DSN and flavor are both empty. isDebug comes from the installed
        // app's debuggable flag, so it is true for a debuggable build.
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        return SentryInitializer.BuildInfo(
            dsn = metaData?.getString("io.sentry.dsn").orEmpty(),
            flavor = metaData?.getString("io.sentry.environment").orEmpty(),
            versionName = versionName(),
            versionCode = packageManager.getPackageInfo(packageName, 0).versionCode,
            isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0,
        )
    }
}
