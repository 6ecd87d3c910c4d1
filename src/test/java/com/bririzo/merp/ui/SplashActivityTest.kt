package com.bririzo.merp.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.enterprise.edd.VentorAppService
import com.bririzo.merp.ui.activation.ActivateSubscriptionActivity
import com.bririzo.merp.ui.login.LoginActivity
import com.bririzo.merp.util.ErpPreference
import com.google.android.material.textfield.TextInputLayout
import licence.standin.LicenceStandIn
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: the app starts as Android starts it (the Application, then the
 * launcher SplashActivity) against the licence and Odoo stand-ins, answers the consent and EULA
 * dialogs as a user would, and stops at the login screen in its not-activated state; the activation
 * screen opened from it shows the licence server's refusal. Each screen is printed to stdout.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class SplashActivityTest {
    private val licence = LicenceStandIn()
    private val odoo = OdooStandIn()

    private var jvmCallbacks: Any? = null

    @After
    fun stop() {
        retrofitCallbackExecutor(jvmCallbacks)
        licence.stop()
        odoo.stop()
    }

    /**
     * On Android, Retrofit runs its callbacks on the main thread (its AndroidMainExecutor, chosen when
     * the VM is Dalvik), which the licence path's dialogs and views need; on the JVM it runs them on
     * OkHttp's threads. This test sets Retrofit's executor to the Android one (and back after it).
     */
    private fun retrofitCallbackExecutor(executor: Any?): Any? {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val field = Class.forName("retrofit2.Platform").getDeclaredField("callbackExecutor")
        val old = unsafe.getObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field))
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), executor)
        return old
    }

    @Test
    fun theStartReachesTheNotActivatedLoginAndTheActivationIsRefused() {
        OdooLogin.freshProcess()
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("LICENSE_SERVER_HOST", "http://127.0.0.1:${licence.start(0)}").commit()
        ErpPreference.setServerUrl("http://127.0.0.1:${odoo.start(0)}", app)
        jvmCallbacks = retrofitCallbackExecutor(Class.forName("retrofit2.AndroidMainExecutor")
            .getDeclaredConstructor().apply { isAccessible = true }.newInstance())
        // The Application reads the licence server's address when it starts (VentorAppService.init);
        // Robolectric started it before the setting was written, so that step runs again, as at a
        // start with the setting stored.
        VentorAppService.init(app)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val answered = mutableSetOf<AlertDialog>()
        val loginIntent = OdooLogin.awaitStarted(LoginActivity::class.java) {
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            if (dialog != null && dialog.isShowing && answered.add(dialog)) {
                print(splash, dialog.window!!.decorView)
                val no = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                // The analytics consent is declined, the EULA (no negative button) accepted.
                (if (no.visibility == View.VISIBLE) no else dialog.getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
            }
        }

        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        val status = login.findViewById<TextView>(R.id.info_message)!!
        waitFor { status.text.toString() == login.getString(R.string.subscribtion_activate) }
        print(login)
        assertEquals(View.GONE, login.findViewById<View>(R.id.id_layout_login_server_config)!!.visibility)
        assertFalse(login.findViewById<View>(R.id.btn_ls_login)!!.isShown || login.findViewById<View>(R.id.serverUrl)!!.isShown)
        val activate = login.findViewById<TextView>(R.id.btn_ls_subscription_button)!!
        assertEquals(View.VISIBLE, activate.visibility)
        assertEquals(login.getString(R.string.label_ls_activate_subscription), activate.text.toString())

        activate.performClick()
        val activation = Robolectric.buildActivity(ActivateSubscriptionActivity::class.java,
            OdooLogin.awaitStarted(ActivateSubscriptionActivity::class.java)).setup().get()
        activation.findViewById<TextView>(R.id.edit_activation_code)!!.text = "A-KEY-NEVER-ISSUED"
        activation.findViewById<View>(R.id.btn_activate)!!.performClick()
        val key = activation.findViewById<TextInputLayout>(R.id.license_input_layout)!!
        waitFor { key.error != null }
        print(activation)
        assertEquals(activation.getString(R.string.activation_invalid_key), key.error.toString())
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** What the screen shows: the activity (or a dialog over it) and its visible texts and controls. */
    private fun print(activity: Activity, root: View = activity.window.decorView) {
        println("== ${activity.javaClass.simpleName}" + if (root !== activity.window.decorView) " (dialog)" else "")
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            val text = (v as? TextView)?.text?.toString().orEmpty()
            val hint = (v as? TextView)?.hint?.toString().orEmpty()
            if (text.isNotBlank() || hint.isNotBlank() || v.isClickable && v !is ViewGroup)
                println("  ${v.javaClass.simpleName}: ${text.ifBlank { "[$hint]" }.replace("\n", " ")}")
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
    }
}
