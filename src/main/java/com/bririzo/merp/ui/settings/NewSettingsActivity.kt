/*
 * Hosts the settings fragments in R.id.id_content and handles the app-level actions they trigger.
 * When a preference names a fragment, it is swapped in on the back stack and the title is set from
 * that preference. A back press restores the main settings title. Update checks run through the
 * licensing policy manager when it is an EddLicensingManager: a found version opens a dialog whose
 * OK action downloads the APK with a progress dialog and then installs it. The license actions are
 * deactivating the license, which then clears the session and logs out, and opening billing.
 * Applying or resetting a custom behavior code stores the choice and recreates the activity.
 */
package com.bririzo.merp.ui.settings

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.bririzo.merp.R
import com.bririzo.merp.enterprise.IPolicyManager
import com.bririzo.merp.enterprise.edd.EddLicensingManager
import com.bririzo.merp.enterprise.edd.VentorAppService
import com.bririzo.merp.enterprise.edd.response.CheckVersion
import com.bririzo.merp.enterprise.task.UpdateManager
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.util.BackPressHandler
import com.bririzo.merp.ui.util.addBackPressHandler
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.CustomBehavior
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.showToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flowOn

class NewSettingsActivity : ErpBaseUserActivity(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Fixed key under which this screen is reported to analytics.
     */
    override val analyticsScreenKey get() = "setting"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addBackPressHandler(BackPressHandler { handleBackPress() })
        setContentView(R.layout.activity_new_settings)
        setDisplayHomeEnabled(true)
        // The root SettingsFragment is not added to the back stack, so subscreens pushed later pop
        // back to it.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.id_content, SettingsFragment())
            .commit()
    }

    fun checkForUpdatesEdd(){
        // A fresh manager is created and initialized on each call.
        val policyManager = Config.License.policyManager.createManager()

        policyManager.init(this)
        // The safe cast means a policy manager of any other type does nothing here: no check, no
        // dialog and no toast.
        val manager = policyManager as? EddLicensingManager
        manager?.getVersion(object : VentorAppService.UpdateListener{
            override fun onSuccess(response: CheckVersion) {
                showUpdateDialogEdd(response)
            }

            // The "latest version" toast appears only when the listener passes show = true.
            override fun finish(show: Boolean) {
                if (show) {
                    Toast.makeText(
                        this@NewSettingsActivity,
                        getString(R.string.you_have_the_latest_version),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Any exception while building or showing the dialog is logged and not rethrown.
     */
    private fun showUpdateDialogEdd(response: CheckVersion){
        val defaultUpdateMessage = getString(R.string.update_available)
        try {
            DialogUtil.updateDialog(this, response.url).setTitle(defaultUpdateMessage)

                .setOkAction(R.string.ok_make_update) {
                    // If the download fails, this same dialog is shown again so the user can
                    // retry.
                    startDownloadApkTask(response.downloadLink) {
                        showUpdateDialogEdd(response)
                    }
                }
                .setNegativeAction { }
                .show()
        } catch (e: Exception) {
            Logger.e("mERP", "Failed to display dialog.", e)
        }
    }

    private fun startDownloadApkTask(updateCheckUrl: String, onError: () -> Unit) {
        val dialog: ProgressDialog = DialogUtil.showProgress(R.string.begin_update, this@NewSettingsActivity)
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            val updateManager = com.bririzo.merp.enterprise.task.UpdateManager()
            // flowOn moves only the download onto Dispatchers.IO. The collect block stays on
            // lifecycleScope's dispatcher, which is where the dialog and toasts are updated.
            updateManager.downloadApk(updateCheckUrl, this@NewSettingsActivity)
                .flowOn(Dispatchers.IO)
                .collect { result ->
                    when(result) {
                        is UpdateManager.DownloadResult.Progress -> {
                            // The message is refreshed on each Progress emission, for example with
                            // downloaded = 512 and total = 2048.
                            DialogUtil.setMessage(dialog, getString(R.string.update_progress_download_apk, result.downloaded, result.total))
                        }
                        is UpdateManager.DownloadResult.Success -> {
                            DialogUtil.hideDialog(dialog)
                            // The progress dialog is hidden before the install starts.
                            updateManager.installApk(this@NewSettingsActivity, result.file)
                        }
                        is UpdateManager.DownloadResult.Error -> {
                            DialogUtil.hideDialog(dialog)
                            this@NewSettingsActivity.showToast(result.message, true)
                            // The error toast is shown before onError runs.
                            onError()
                        }
                    }
                }

        }
    }

    /**
     * Only the "yes" action deactivates; "no" just closes the dialog.
     */
    fun buildDeactivateDialog() {
        DialogUtil.confirmDialog(this)
            .setMessage(R.string.deactivation_dialog_title)

            .setOkAction(R.string.toggle_yes, Runnable {
                onDeactivate()
            })
            .setNegativeAction(R.string.toggle_no) {

            }.show()
    }

    private fun onDeactivate() {
        val policyManager = Config.License.policyManager.createManager()
        policyManager.init(this)
        // On success, the session is cleaned and the user logged out after the toast. On failure,
        // only the error text is shown.
        policyManager.deactivateSubscription(object : IPolicyManager.PolicyOperationListener {
            override fun success() {
                Toast.makeText(this@NewSettingsActivity, "License deactivated", Toast.LENGTH_SHORT)
                    .show()
                LoadHelper.cleanSessionAndLogout(this@NewSettingsActivity)
            }

            override fun fail(error: String) {
                Toast.makeText(this@NewSettingsActivity, error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun onPurchases() {
        // The billing screen is delegated to the configured policy manager.
        Config.License.policyManager.showBillingScreen(this)
    }

    fun applyCustomCode(code: String) {
        // The code is trimmed first, so "  abc " is looked up as "abc".
        val custom = CustomBehavior.get(code.trim())
        // A lookup that yields PRO is treated as "no custom changes": nothing is stored and the
        // activity is not recreated.
        if (custom != CustomBehavior.PRO) {
            Toast.makeText(this, getString(R.string.apply_format, custom.name), Toast.LENGTH_SHORT).show()
            ErpPreference.setCustomBehavior(custom.name, this)
            // recreate() rebuilds the activity so the stored behavior takes effect.
            recreate()
        } else {
            Toast.makeText(
                this, R.string.no_custom_changes_found,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun resetCustomCode() {
        // The reset is stored before recreate() so the rebuilt activity sees it.
        ErpPreference.resetCustomBehavior(this)
        Toast.makeText(this, R.string.reset_customer_changes, Toast.LENGTH_SHORT).show()
        recreate()
    }

    /**
     * A preference with no fragment class still returns true, so no navigation happens.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference,
    ): Boolean {
        // Instantiate the new Fragment
        val fragmentName = pref.fragment ?: return true
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            fragmentName
        )
        // Replace the existing Fragment with the new Fragment
        setActionBarTitle(pref.title.toString())
        // addToBackStack lets a back press return to the previous screen. handleBackPress then
        // restores the main title.
        supportFragmentManager.beginTransaction()
            .replace(R.id.id_content, fragment)
            .addToBackStack(null)
            .commit()
        // Returning true reports that this activity has handled the navigation itself.
        return true
    }

    /**
     * Resets the title to the main settings title and returns false to the handler registered in
     * onCreate.
     */
    private fun handleBackPress(): Boolean {
        setActionBarTitle(R.string.action_settings)
        return false
    }

}
