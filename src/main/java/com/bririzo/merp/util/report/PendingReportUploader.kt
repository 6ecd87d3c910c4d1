package com.bririzo.merp.util.report

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bririzo.merp.R
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.cache.FileOpsUtil
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Re-submits bug reports that were persisted locally with a pending marker (see
 * [ReportBundle.PENDING_MARKER_FILE]). Driven by a [ConnectivityManager.NetworkCallback]:
 * pending reports are retried when the device goes from offline to online.
 */
object PendingReportUploader {

    private const val TAG = "PendingReportUploader"
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val registered = AtomicBoolean(false)
    // Guard against overlapping retry passes (e.g. a conflated network flap).
    private val isRunning = AtomicBoolean(false)
    // Networks currently available with the internet capability — used to distinguish a
    // genuine offline->online transition from a mere network switch (e.g. Wi-Fi to cellular)
    // while still online: only an offline->online transition should trigger a retry.
    private val availableNetworks = mutableSetOf<Any>()

    @JvmStatic
    fun runAsync(context: Context) {
        // The callback and coroutines outlive the caller, so only the application context is
        // captured.
        val appContext = context.applicationContext
        registerNetworkListener(appContext)
    }

    private fun registerNetworkListener(appContext: Context) {
        // Only the first caller registers a callback, and concurrent calls cannot register twice.
        // The flag is cleared again on failure so a later call can retry registration.
        if (!registered.compareAndSet(false, true)) return

        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager == null) {
            Logger.w(TAG, "ConnectivityManager unavailable; pending reports cannot auto-retry")
            registered.set(false)
            return
        }

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (consumeOnlineTransition(network)) {
                    Logger.i(TAG, "Network available; retrying pending bug reports")
                    retryPendingAsync(appContext)
                }
            }

            override fun onLost(network: Network) {
                markOffline(network)
            }
        }

        runCatching { connectivityManager.registerNetworkCallback(request, callback) }
            .onFailure {
                Logger.w(TAG, "Failed to register network callback", it)
                registered.set(false)
            }
    }

    /**
     * Scans the app cache for pending bug reports and re-attempts submission for each, cleaning
     * up any that now succeed.
     */
    private fun retryPendingAsync(appContext: Context) {
        // A trigger that arrives while a pass is running is dropped, not queued. The finally block
        // clears the flag even if a submit throws.
        if (!isRunning.compareAndSet(false, true)) return
        scope.launch {
            try {
                val submitter = ReportBundleSubmitter(
                    appContext,
                    appContext.getString(R.string.report_submit_default_message)
                )
                processPendingReports(appContext.cacheDir) { reportId, description, bugSubcategory ->
                    submitter.submit(reportId, description, bugSubcategory).also { result ->
                        if (result == ReportBundleSubmitter.Result.SUCCESS) {
                            // One toast is shown per report that uploads successfully.
                            showSuccessToast(appContext)
                        }
                    }
                }
            } finally {
                isRunning.set(false)
            }
        }
    }

    private fun showSuccessToast(appContext: Context) {
        // The scope runs on Dispatchers.IO, and a Toast must be shown from the main looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(appContext, R.string.report_submit_success, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Walks [cacheDir] for pending bug report directories, re-submitting each via [submit].
     * Cleans up (deletes) any directory whose bundle now uploads successfully.
     *
     * Extracted from [retryPendingAsync] so the scanning/retry logic can be unit-tested with a
     * temporary directory, without an Android context.
     */
    internal fun processPendingReports(
        cacheDir: File?,
        submit: (reportId: String, description: String, bugSubcategory: String) -> ReportBundleSubmitter.Result
    ) {
        // listFiles returns null when cacheDir is missing or unreadable, and then nothing is
        // retried.
        val pendingDirs = cacheDir?.listFiles { dir ->
            dir.isDirectory && dir.name.startsWith("report_")
        } ?: return

        for (pendingDir in pendingDirs) {
            retryDir(pendingDir, submit)
        }
    }

    private fun retryDir(
        pendingDir: File,
        submit: (reportId: String, description: String, bugSubcategory: String) -> ReportBundleSubmitter.Result
    ) {
        val marker = File(pendingDir, ReportBundle.PENDING_MARKER_FILE)
        // A directory is skipped when it has no marker or the marker cannot be read.
        if (!marker.exists()) return
        val metadata = ReportBundleSubmitter.readPendingMarker(marker) ?: return

        // Inverse of ReportBundle.reportDir: "report_abc" gives the reportId "abc".
        val reportId = pendingDir.name.removePrefix("report_")
        Logger.i(TAG, "Retrying pending bug report $reportId (prior attempts ${metadata.attemptCount})")

        when (
            val result = submit(reportId, metadata.description, metadata.bugSubcategory)
        ) {
            ReportBundleSubmitter.Result.SUCCESS -> {
                // Only SUCCESS deletes the bundle. Any other result keeps the directory and its
                // marker, so the next offline-to-online transition retries it.
                FileOpsUtil.deleteRecursivelyQuiet(pendingDir)
                Logger.i(TAG, "Pending bug report $reportId uploaded and cleaned up")
            }
            else -> {
                Logger.w(TAG, "Pending bug report $reportId still failing ($result); leaving for cleanup")
            }
        }
    }

    /** Returns `true` only when going from no usable networks to at least one (offline->online). */
    internal fun consumeOnlineTransition(network: Any): Boolean = synchronized(availableNetworks) {
        // Returns true only for the first network added to an empty set. With {A} tracked,
        // onAvailable(B) returns false. After onLost(A) and onLost(B) the set is empty, so
        // onAvailable(C) returns true.
        val wasOffline = availableNetworks.isEmpty()
        availableNetworks.add(network)
        wasOffline
    }

    /** Returns `true` when [network] was tracked as available and is now removed. */
    internal fun markOffline(network: Any): Boolean = synchronized(availableNetworks) {
        // The callback ignores this result; removing an untracked network is a no-op.
        availableNetworks.remove(network)
    }

    internal fun resetStateForTest() {
        registered.set(false)
        isRunning.set(false)
        synchronized(availableNetworks) { availableNetworks.clear() }
    }
}
