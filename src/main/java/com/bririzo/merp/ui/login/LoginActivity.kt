/*
 * Shows the login screen and hosts the server configuration fragment that the license policy
 * manager creates. On first creation it clears the data cache on a background thread and adds that
 * fragment to the login container. It loads a logo from a stored file, or falls back to a bundled
 * drawable. Key events go first to the hosted fragment, and picking a language applies the locale
 * and restarts the activity.
 */
package com.bririzo.merp.ui.login

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bririzo.merp.R
import com.bririzo.merp.ui.ErpBaseActivity
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.CacheDataHelper
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.Language
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.Logger
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "LoginActivity"

class LoginActivity : ErpBaseActivity() {

    override val analyticsScreenKey: String = "login_screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off the window transition, so the restart from recreateActivity appears without
        // animation.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_login)
        LoadHelper.resetLoginGuard()
        val context = this
        // Both access flags are set to false on every creation, including the restart after a
        // language change.
        ErpPreference.setOdoo15Access(context, "ir.model.data", false)
        ErpPreference.setOdoo15Access(context, "ir.model.fields", false)

        findViewById<ImageView>(R.id.image_logo)?.also(::applyCustomLogo)

        // A restored instance already has the fragment back from the fragment manager, so adding
        // it again would stack a second copy. The cache job runs on the IO dispatcher in
        // lifecycleScope, so it stays off the main thread and is cancelled if the activity is
        // destroyed.
        if (savedInstanceState == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                CacheDataHelper.getInstance().cleanCache()
            }
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.id_login_content,
                    Config.License.policyManager.createServerConfigFragment()
                )
                .commitAllowingStateLoss()
        }
        findViewById<View?>(R.id.layoutProgress)?.visibility = View.INVISIBLE

        // The property is set only when not connected, and no "Yes" value is written here.
        if (!ErpPreference.isConnectedToOdoo(context)) {
            AnalyticsUtil.shared().firebaseAnalytics
                .setUserProperty("connected_to_odoo", "No")
        }
        initLocalisationView()
    }

    /**
     * A BaseScannerFragment in the container gets the event first, and a true result consumes it.
     * Any other fragment, or a false result, falls through to default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        (supportFragmentManager.findFragmentById(R.id.id_login_content) as? BaseScannerFragment)
            ?.let { if (it.dispatchKeyEvent(event)) return true }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Reads an app-private file named in preferences. An empty name, a null stream or any
     * exception (such as a missing file) falls through to the dark or normal drawable, chosen by
     * contrast mode.
     */
    private fun applyCustomLogo(imageViewLogo: ImageView) {
        try {
            val logoFileName = ErpPreference.getLogoName(this)
            if (!ValueHelper.isEmpty(logoFileName)) {
                val stream = openFileInput(logoFileName)
                if (stream != null) {
                    val logo = BitmapFactory.decodeStream(stream)
                    imageViewLogo.setImageBitmap(logo)
                    imageViewLogo.adjustViewBounds = true
                    // Returning here skips the drawable fallback below.
                    return
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, "error while applying custom logo", e)
        }
        imageViewLogo.setImageResource(
            if (ErpPreference.isContrastMode(this)) R.drawable.logo_dark else R.drawable.logo
        )
    }

    private fun initLocalisationView() {
        val localisationContent = findViewById<View>(R.id.localisation_content)
        val languageValue = findViewById<TextView>(R.id.tv_change_language_value)
        // The non-null assertion throws if no localisation is stored.
        languageValue.text = ErpPreference.getAppLocalisation(this)!!.uppercase()

        val languages = Language.getSortedLanguages()
        // Labels keep the order of languages, so the dialog's index maps straight back through
        // getOrNull.
        val languageLabels = languages.map { it.getLabel() }

        localisationContent.setOnClickListener {
            Events.eventLoginScreen("change_language_dialog")
            DialogUtil.showChooseRecordDialog(this, languageLabels) { selectedIndex ->
                Events.eventLoginScreen("change_language_dialog_selected")
                // A null index or an out-of-range index, such as 5 of 3 labels, or a language with
                // a null value, changes nothing.
                selectedIndex?.let { languages.getOrNull(it) }?.value?.let { selectedLanguage ->
                    languageValue.text = selectedLanguage.uppercase()
                    setLocale(selectedLanguage)
                    recreateActivity()
                }
            }.setTitle(R.string.choose_app_language).show()
        }
    }

    private fun recreateActivity() {
        // CLEAR_TOP without SINGLE_TOP finishes this top instance and creates a new one. onCreate
        // then runs with a null bundle, so the fragment is added fresh and the cache is cleaned
        // again.
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(intent)
    }
}
