/*
 * Runs the startup sequence that ends in either the warehouse home screen or the login screen. The
 * lazily created policy manager drives it: a billing manager goes straight to the update check,
 * while any other manager first fetches the product id if needed, then checks the subscription.
 * After that come an optional version check with an update dialog, the analytics consent prompt,
 * the EULA and the activation check. Navigation steps are posted as message codes to a main-looper
 * handler, so each transition runs later on the UI thread rather than inside the callback that
 * triggered it.
 */
package com.bririzo.merp.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.R
import com.bririzo.merp.billing.BillingPolicyManager
import com.bririzo.merp.databinding.ActivityLoginBinding
import com.bririzo.merp.enterprise.DeviceUtil
import com.bririzo.merp.enterprise.IPolicyManager
import com.bririzo.merp.enterprise.VentorLicensePreference
import com.bririzo.merp.enterprise.edd.EddLicensingManager
import com.bririzo.merp.enterprise.edd.VentorAppService
import com.bririzo.merp.enterprise.edd.response.CheckVersion
import com.bririzo.merp.enterprise.task.UpdateManager
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.login.LoginActivity
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.teammode.TeamModeFeature
import com.bririzo.merp.ui.warehouse.teammode.data.TeamModeDeviceSettings
import com.bririzo.merp.util.AmplitudeAnalytics
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.AppEULA
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.HardwareScannerDispatcherService
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.NotificationUtil
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.analytics.AnalyticsProvider
import com.bririzo.merp.util.showSnackbar
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * App Splash screen
 */
class SplashActivity : ErpBaseActivity() {

    /**
     * Built once by the configured factory and shared by every step below; onDestroy releases it.
     */
    private val policyManager: IPolicyManager by lazy { Config.License.policyManager.createManager() }
    /**
     * Read once per activity instance; a later change to the preference is not seen until the
     * activity is recreated.
     */
    private val ignoreSSL by lazy { ErpPreference.getIgnoreSSL(applicationContext) }
    private lateinit var binding: ActivityLoginBinding
    /**
     * Maps the companion message codes to navigation steps.
     */
    private val handler by lazy {
        Handler(mainLooper){msg ->
            when (msg.what) {
                LOAD_LOGIN_ACTIVITY -> {openLoginActivity()}
                LOAD_HOME_ACTIVITY -> {openHomeActivity()}
                CHECK_FOR_UPDATES -> checkForUpdates()
                OPEN_HOME -> openHomeScreen()
            }

            // Returning true marks the message as handled, so the handler does not pass it on.
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A billing manager gets a second init below, with the activity and a completion callback
        // that continues to the update check.
        policyManager.init(applicationContext)
        if (policyManager is BillingPolicyManager) {
            policyManager.init(this) {
                checkForUpdates()
            }
        } else {
            // A negative stored product id means none has been fetched yet, so it is requested
            // before the subscription check.
            if (VentorLicensePreference.getProductId(applicationContext) < 0) {
                checkProductId()
            } else {
                startSubscriptionCheck()
            }
        }

        applyCustomLogo()

        // When certificate errors are ignored, a notification warns the user about it.
        if (ignoreSSL) {
            NotificationUtil.showBadCertinfiactes(this)
        }
        // Analytics identity is set only when both the license id and the customer id are
        // non-empty.
        if (ErpPreference.getLicenseId(this).isNotEmpty() && ErpPreference.getCustomerId(this).isNotEmpty()) {
            AnalyticsUtil.shared().firebaseAnalytics.setUserProperty("licence_id", ErpPreference.getLicenseId(this))
            AnalyticsUtil.shared().firebaseAnalytics.setUserProperty("ventor_customer_id",ErpPreference.getCustomerId(this))
            AmplitudeAnalytics.setUserProperty("licence_id", ErpPreference.getLicenseId(this))
            AmplitudeAnalytics.setUserProperty("ventor_customer_id",ErpPreference.getCustomerId(this))
            AnalyticsProvider.router.setGroup("customer", ErpPreference.getCustomerId(this))
            AnalyticsProvider.router.setGroup("license", ErpPreference.getLicenseId(this))
        }
        // The scanner dispatcher service is started only on devices where this scanner is enabled.
        if (DeviceUtil.isN2ScannerEnabled()) {
            startService(Intent(this, HardwareScannerDispatcherService::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        policyManager.destroy()
    }

    /**
     * When update checks are turned off in preferences, startup continues directly with the
     * analytics prompt.
     */
    private fun checkForUpdates() {
        if (!ErpPreference.isUpdateApp(applicationContext)) {
            askToUseAnalytics()
            return
        }
        checkForUpdatesEdd()
    }

    private fun checkProductId() {
        // On success the last-connection record is reset before the subscription check, and a
        // failure with a null message shows an empty-text error dialog.
        policyManager.checkProducts(object: EddLicensingManager.ProductIdListener {
            override fun success() {
                VentorLicensePreference.resetLastConnection(applicationContext)
                startSubscriptionCheck()
            }

            override fun fail(mess: String?) {
                showErrorDialog(mess?:"")
            }
        })
    }

    private fun checkForUpdatesEdd(){
        // Without a network the snackbar is shown and the method returns without reaching
        // askToUseAnalytics.
        if (!LoadHelper.isNetworkAvailable(applicationContext)) {
            showSnackbar(getString(R.string.toast_no_internet_connection))
            return
        }

        (policyManager as EddLicensingManager).getVersion(object : VentorAppService.UpdateListener {
            override fun onSuccess(checkVersion: CheckVersion?) {
                checkVersion?.let {
                    showUpdateDialogEdd(checkVersion)
                }
            }
            override fun finish(success: Boolean) {
                askToUseAnalytics()
            }
        })
    }

    private fun startSubscriptionCheck() {
        policyManager.checkSubscriptionStatus {
            if (it) {
                // The update check is posted to the handler instead of being called here, so it
                // runs on the main thread.
                handler.sendEmptyMessage(CHECK_FOR_UPDATES)
                return@checkSubscriptionStatus
            }
            val noConnectionsText = getString(R.string.toast_unable_connect)
            showErrorDialog(noConnectionsText)
        }
    }

    private fun askToUseAnalytics() {
        // The EULA is shown only after the analytics prompt reports completion.
        AnalyticsUtil.shared().askToUseAnalytics(this,{askEULA()}, true)
    }

    private fun askEULA() {
        AppEULA(this)
            .show {
                validateActivation()
            }
    }

    private fun validateActivation() {
        // Activated devices go on to the session checks in openHomeScreen, and others go to login.
        if (policyManager.isActivated()) {
            handler.sendEmptyMessage(OPEN_HOME)
        } else {
            handler.sendEmptyMessage(LOAD_LOGIN_ACTIVITY)
        }
    }

    private fun showUpdateDialogEdd(checkVersion: CheckVersion) {
        // Hides the login progress indicator so it does not show behind the update dialog.
        binding.idComponentLogin.layoutProgress.visibility = View.INVISIBLE

        try {
            DialogUtil.updateDialog(this, checkVersion.getUrl())
                .setTitle(getString(R.string.update_available))
                .setOkAction(R.string.ok_make_update) {
                    val downloadLink = checkVersion.getDownloadLink()
                    // If the download fails, the update dialog is shown again so the user can
                    // retry, postpone or quit.
                    startDownloadApkTask(downloadLink,
                        { showUpdateDialogEdd(checkVersion)})
                }
                .setNegativeAction { finish() }
                .setNeutralAction(R.string.later_make_update) { askToUseAnalytics() }
                .show()
        } catch (e: Exception) {
            Logger.e("mERP", "Failed to display dialog", e)
            this.showToast(
                getString(R.string.toast_unable_to_check_update, e.message)
            )
            // If the dialog cannot be built, the update step is skipped and the app moves straight
            // to the login screen.
            openLoginActivity()
        }
    }

    private fun startDownloadApkTask(url: String, onError: () -> Unit) {
        val progressDialog = DialogUtil.showProgress(R.string.begin_update, this)

        // The flow runs in lifecycleScope, so collecting stops when the activity is destroyed.
        lifecycleScope.launch {
            var updateManager = UpdateManager()

            // flowOn moves only the download to the IO dispatcher, while collect stays on the main
            // thread where the dialog is updated.
            updateManager.downloadApk(url, this@SplashActivity)
                .flowOn(Dispatchers.IO)
                .collect { result ->
                    when (result) {
                        is UpdateManager.DownloadResult.Progress -> {
                            result.run {
                                // Shows a message built from the downloaded and total amounts
                                // reported by each Progress event.
                                DialogUtil.setMessage(progressDialog,
                                    getString(R.string.update_progress_download_apk,
                                        downloaded, total)
                                )
                            }
                        }
                        is UpdateManager.DownloadResult.Success -> {
                            DialogUtil.hideDialog(progressDialog)
                            // The downloaded file is passed to the installer once the progress
                            // dialog is closed.
                            updateManager.installApk(this@SplashActivity, result.file)
                        }
                        is UpdateManager.DownloadResult.Error -> {
                            DialogUtil.hideDialog(progressDialog)
                            showToast(result.message, true)
                            onError.invoke()
                        }
                    }
                }
        }
    }

    private fun openHomeScreen() {
        // The expression reduces to logged in and auto-logout disabled. For example, a logged-in
        // user with auto-logout on gets false && true... so !(true && true) is false, and that
        // user is sent to login.
        if (isLoggedIn() && !(isLoggedIn() && ErpPreference.getAutoLogoutAfterLeavingApp(this))) {
            // With team mode on, a device that should prompt for its label asks for it before home
            // opens.
            if (TeamModeFeature.isEnabled &&
                TeamModeDeviceSettings.default(this).shouldPromptForDeviceLabel()) {
                askDeviceLabel()
                return
            }
            handler.sendEmptyMessage(LOAD_HOME_ACTIVITY)
        } else {
            // The login screen opens after an 800 ms delay posted on the handler.
            handler.sendEmptyMessageDelayed(LOAD_LOGIN_ACTIVITY,800)
        }
    }

    private fun askDeviceLabel() {
        val settings = TeamModeDeviceSettings.default(this)
        // Both buttons continue to the home screen, but only Apply stores the entered label, and a
        // null entry is stored as an empty string.
        DialogUtil.showCreateNewItemDialog(this, settings.deviceLabel)
            .setTitle(R.string.settings_device_label_title)
            .setMessage(R.string.settings_device_label_message)
            .setOkAction(R.string.apply) { it: String? ->
                settings.deviceLabel = it ?: ""
                handler.sendEmptyMessage(LOAD_HOME_ACTIVITY)
            }
            .setNegativeAction(R.string.cancel) {
                handler.sendEmptyMessage(LOAD_HOME_ACTIVITY)
            }
            .show()
    }

    private fun openLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
        // finish removes the splash from the back stack, so Back does not return to it.
        finish()
    }

    private fun openHomeActivity() {
        startActivity(Intent(this, WarehouseHomeActivity::class.java))
        finish()
    }

    private fun applyCustomLogo() {
        try {
            val customLogoName = ErpPreference.getLogoName(this)
            // The logo name refers to a file in the app's private storage. When it is empty, or
            // opening or decoding it throws, the bundled logo is used instead.
            if (!ValueHelper.isEmpty(customLogoName)) {
                val customLogoStream = openFileInput(customLogoName)
                if (customLogoStream != null) {
                    val listScreenLogo = binding.idComponentLogin.imageLogo
                    listScreenLogo.setImageBitmap(BitmapFactory.decodeStream(customLogoStream))
                    listScreenLogo.adjustViewBounds = true
                    return
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Contrast mode selects the dark variant of the bundled logo.
        if (ErpPreference.isContrastMode(this)) {
            binding.idComponentLogin.imageLogo.setImageResource(R.drawable.logo_dark)
        } else {
            binding.idComponentLogin.imageLogo.setImageResource(R.drawable.logo)
        }
    }

    private fun showErrorDialog(message: String) {
        // If the last successful connection was less than a day ago, the error is not shown and
        // startup continues to the update check.
        if (VentorLicensePreference.isLastConnectionLessThanDayAgo(applicationContext)) {
            handler.sendEmptyMessage(CHECK_FOR_UPDATES)
            return
        }
        DialogUtil
            .confirmDialog(this)
            .setTitle("")
            .setMessage(message)
            .setNegativeAction(R.string.toast_unable_connect) { finish() }
            .setOkAction(R.string.retry, Runnable { checkProductId() })
            .show()
    }

        /**
         * A user counts as logged in only when both the stored active user hash and the service
         * session are non-empty.
         */
        private fun isLoggedIn(): Boolean {
        return if (ValueHelper.isEmpty(ErpPreference.getActiveUserHash(applicationContext))) {
            false
        } else !ErpService.getInstance().getSession().isEmpty()
    }

    /**
     * Message codes the handler dispatches on; each value must be distinct.
     */
    companion object {
        private const val LOAD_LOGIN_ACTIVITY = 1
        private const val LOAD_HOME_ACTIVITY = 2
        private const val CHECK_FOR_UPDATES = 3
        private const val OPEN_HOME = 4
    }
}
