/*
 * Gates an action on access to a server. withAccess stores the two callbacks as the single pending
 * request. A coroutine then checks whether the server needs the local-network permission, and
 * either runs onAllowed at once or starts a rationale dialog or a permission request. The results
 * from the permission and settings launchers lead to dialogs that retry, open app settings or
 * cancel, and these paths end in allowAccess or denyAccess. Those two take and clear the pending
 * request, so each stored request runs its callbacks at most once, and later results are ignored.
 */
package com.bririzo.merp.localnetwork

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.DialogUtil.DialogBuilder
import com.bririzo.merp.ui.util.DialogUtil.confirmDialog
import com.bririzo.merp.ui.util.DialogUtil.hideDialog
import com.bririzo.merp.ui.util.DialogUtil.showProgress
import com.bririzo.merp.ui.warehouse.analytics.Events.eventLocalNetworkPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [LocalNetworkPermissionGate] checks whether the app may access the configured server,
 * and, if permission needs granting, requests it from the user.
 *
 * Uses [LocalNetworkAccess] to decide if `ACCESS_LOCAL_NETWORK` is needed for the server.
 */
class LocalNetworkPermissionGate
private constructor(
    activityResultCaller: ActivityResultCaller,
    private val scope: CoroutineScope,
    private val context: () -> Context,
    private val shouldShowRequestPermissionRationale: (String) -> Boolean,
) {
    constructor(activity: ComponentActivity) : this(
        activity,
        activity.lifecycleScope,
        { activity },
        { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) },
    )

    // context() is read at each use rather than captured, so the fragment must be attached
    // whenever a check or dialog runs.
    constructor(fragment: Fragment) : this(
        fragment,
        fragment.lifecycleScope,
        fragment::requireContext,
        fragment::shouldShowRequestPermissionRationale,
    )

    // Holds the callbacks of the one outstanding request.
    private class PendingAccess(val onAllowed: Runnable, val onDenied: Runnable)

    // Lazy, so context() is first called when a check runs, not during construction.
    private val localNetworkAccess by lazy { LocalNetworkAccess.create(context()) }

    // Rationale state recorded just before the request; PermissionRequestResult compares it with
    // the state after the result to tell a permanent denial from one with no prompt.
    private var couldAskBeforeRequest = false

    private var pendingAccess: PendingAccess? = null

    // Both launchers are registered as properties during construction, which the AndroidX result
    // API requires to happen before the activity or fragment is started.
    private val permissionLauncher =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            onPermissionResult(
                PermissionRequestResult.of(
                    result,
                    "android.permission.ACCESS_LOCAL_NETWORK",
                    couldAskBeforeRequest,
                    shouldShowRequestPermissionRationale("android.permission.ACCESS_LOCAL_NETWORK"),
                )
            )
        }

    private val settingsLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            this.onSettingsResult()
        }

    /**
     * Runs [onAllowed] once access to the configured server is allowed.
     *
     * If local-network permission is required, the request is made here. If the user
     * denies the permission, [onDenied] is run.
     *
     * @param serverUrl URL of the server
     */
    @JvmOverloads
    fun withAccess(serverUrl: String, onAllowed: Runnable, onDenied: Runnable = Runnable {}) {
        // A call made while another is pending is dropped, and neither of its callbacks runs.
        if (pendingAccess != null) {
            return
        }
        pendingAccess = PendingAccess(onAllowed, onDenied)

        scope.launch {
            val checkRequired = isPermissionRequired(serverUrl)
            if (!checkRequired) {
                allowAccess()
            } else {
                // If either nearby-devices permission is already granted, the request is made
                // directly; otherwise the rationale dialog comes first.
                if (isNearbyDevicesGranted()) {
                    requestPermission()
                } else {
                    showRationale()
                }
            }
        }
    }

    private suspend fun isPermissionRequired(serverUrl: String): Boolean {
        // If access is already held, the progress dialog and the server check are skipped.
        if (localNetworkAccess.hasAccess()) return false

        val progressDialog = showProgress(R.string.progress_check_server, context())
        // finally hides the progress dialog even if the check throws or the coroutine is
        // cancelled.
        try {
            return localNetworkAccess.isPermissionRequired(serverUrl)
        } finally {
            hideDialog(progressDialog)
        }
    }

    private fun onPermissionResult(result: PermissionRequestResult) {
        // A result that arrives after the request was resolved is neither logged nor acted on.
        if (pendingAccess == null) return
        eventLocalNetworkPermission(result.event)

        when (result) {
            PermissionRequestResult.GRANTED -> allowAccess()
            // An empty result map means no answer, so the rationale is shown again and the user
            // can retry or cancel.
            PermissionRequestResult.INTERRUPTED -> showRationale()
            // The system can still prompt, so the dialog also offers Retry.
            PermissionRequestResult.DENIED -> showDenied(true)
            PermissionRequestResult.DENIED_PERMANENTLY,
            PermissionRequestResult.DENIED_WITHOUT_PROMPT -> {
                // The system won't prompt again, so only the option to go to settings is offered.
                showDenied(false)
            }
        }
    }

    private fun onSettingsResult() {
        // Ignore result unless we're still pending
        if (pendingAccess == null) return

        if (localNetworkAccess.hasAccess()) {
            eventLocalNetworkPermission("settings_granted")
            allowAccess()
        } else {
            eventLocalNetworkPermission("settings_denied")
            // Retry is offered only if the system would still show its prompt.
            val canAskAgain = shouldShowRequestPermissionRationale("android.permission.ACCESS_LOCAL_NETWORK")
            showDenied(canAskAgain)
        }
    }

    private fun showRationale() {
        eventLocalNetworkPermission("rationale_shown")
        dialog(R.string.local_network_permission_rationale)
            .setOkAction(R.string.continue_label, Runnable { this.requestPermission() })
            .setNegativeAction {
                eventLocalNetworkPermission("rationale_cancelled")
                denyAccess()
            }
            .show()
    }

    private fun showDenied(canAskAgain: Boolean) {
        val dialog =
            dialog(R.string.local_network_permission_denied)
                .setOkAction(R.string.open_settings, Runnable { this.openAppSettings() })
        // Without Retry, the dialog offers only app settings or cancel.
        if (canAskAgain) {
            dialog.setNeutralAction(R.string.retry) { this.requestPermission() }
        }
        dialog.setNegativeAction {
                eventLocalNetworkPermission("denied_cancelled")
                denyAccess()
            }
            .show()
    }

    private fun isNearbyDevicesGranted(): Boolean {
        // The Bluetooth connect and scan permissions exist only from Android 12, so older versions
        // always go through the rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false
        }

        return NEARBY_DEVICES_PERMISSIONS.firstOrNull {
            ContextCompat.checkSelfPermission(context(), it) == PackageManager.PERMISSION_GRANTED
        } != null
    }

    private fun dialog(@StringRes message: Int): DialogBuilder =
        confirmDialog(context())
            .setTitle(R.string.local_network_permission_title)
            .setMessage(message)

    private fun requestPermission() {
        // Read before launching so it reflects the state before this request.
        couldAskBeforeRequest =
            shouldShowRequestPermissionRationale("android.permission.ACCESS_LOCAL_NETWORK")
        permissionLauncher.launch(arrayOf("android.permission.ACCESS_LOCAL_NETWORK"))
    }

    private fun openAppSettings() {
        val packageUri = Uri.fromParts("package", context().packageName, null)
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
        try {
            // launch can throw when no settings activity exists, so the event is logged only after
            // a successful launch.
            settingsLauncher.launch(settingsIntent)
            eventLocalNetworkPermission("settings_opened")
        } catch (_: ActivityNotFoundException) {
            // Without a settings screen, not much we can do except assume the worst.
            denyAccess()
        }
    }

    private fun allowAccess() {
        takePendingAccess()?.onAllowed?.run()
    }

    private fun denyAccess() {
        takePendingAccess()?.onDenied?.run()
    }

    // Clearing the field before a callback runs lets that callback start a new withAccess request.
    private fun takePendingAccess(): PendingAccess? {
        val result = pendingAccess
        pendingAccess = null
        return result
    }

    private companion object {
        val NEARBY_DEVICES_PERMISSIONS =
            listOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
            )
    }
}
