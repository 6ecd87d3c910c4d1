package com.bririzo.merp.ui.login

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.orm.UserService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.ui.login.fragments.LoginUserCredentialsFragment
import com.bririzo.merp.ui.warehouse.await
import com.bririzo.merp.util.ErpPreference
import java.net.HttpURLConnection
import java.net.URL
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Logging in with a password, a two-factor code, and with Google, on the login screen's user step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class LoginUserCredentialsFragmentTest {
    private val odoo = OdooStandIn()
    private lateinit var login: ActivityController<LoginActivity>

    @After
    fun stop() {
        login.close()
        odoo.stop()
    }

    /** The login screen's user step for the stand-in's database, as its server step opens it once the licence lets the user on. */
    private fun userStep(): View {
        OdooLogin.freshProcess()
        val server = "http://127.0.0.1:${odoo.start(0)}"
        ErpPreference.setServerUrl(server, RuntimeEnvironment.getApplication())
        login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().supportFragmentManager.beginTransaction()
            .replace(R.id.id_login_content, LoginUserCredentialsFragment.newInstance(server, listOf("merp"))).addToBackStack(null).commit()
        // The commit runs later on the main thread, so the step's view is awaited rather than read
        // at once.
        return await("the user step") { (login.get().supportFragmentManager.findFragmentById(R.id.id_login_content) as? LoginUserCredentialsFragment)?.view }
    }

    /**
     * Waits until the latest toast has exactly this text and returns it, so an earlier toast with
     * other text does not satisfy it.
     */
    private fun toastShown(text: String) = await("the toast '$text'") { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    @Test
    fun aPasswordWithAnApostropheIsStoredAsTyped() {
        val step = userStep()
        // The admin's password changed on the server, as Odoo's user form writes it.
        fun post(path: String, params: String, cookie: String? = null) =
            (URL(ErpPreference.getServerUrl(RuntimeEnvironment.getApplication()) + path).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                cookie?.let { setRequestProperty("Cookie", it) }
                outputStream.use { it.write("""{"jsonrpc":"2.0","method":"call","params":$params}""".toByteArray()) }
            }
        // Only the part of Set-Cookie before the first ';' is kept, which is the name=value pair a
        // Cookie header takes.
        val sid = post("/web/session/authenticate", """{"db":"merp","login":"admin","password":"admin"}""").getHeaderField("Set-Cookie").substringBefore(';')
        // Reading the input stream makes the request actually run; it is closed because only the
        // server-side change matters.
        post("/web/dataset/call_kw", """{"model":"res.users","method":"write","args":[[2],{"password":"o'k"}],"kwargs":{}}""", sid).inputStream.close()

        step.findViewById<EditText>(R.id.input_lu_username).setText("admin")
        step.findViewById<EditText>(R.id.input_lu_password).setText("o'k")
        step.findViewById<View>(R.id.btn_lu_login).performClick()
        OdooLogin.awaitStarted(WarehouseHomeActivity::class.java)
        // The stored password must equal what was typed, apostrophe included, with no escaping or
        // quoting left in it.
        assertEquals("o'k", UserService.getUserAccount(RuntimeEnvironment.getApplication()).password)
    }

    @Test
    fun twoFactorLoginTakesTheCodeOfTheUsersAuthenticator() {
        val step = userStep()
        step.findViewById<EditText>(R.id.input_lu_username).setText("totp")
        step.findViewById<EditText>(R.id.input_lu_password).setText("totp")
        step.findViewById<View>(R.id.btn_lu_login).performClick()
        // The dialog is picked by its title, so other dialogs that are showing are skipped; its
        // text field receives the code.
        val code = await("the code dialog") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.title)?.text == "Two-factor authentication" }
                ?.findViewById<EditText>(R.id.name_edit_text)
        }
        val secret = odoo.records("res.users").single { it["login"] == "totp" }["totp_secret"] as String
        // A function rather than a value, so each use computes the code for the current 30-second
        // step, and a step boundary between uses does not leave it stale.
        val right = { OdooStandIn.totp(secret, System.currentTimeMillis() / 30_000) }
        // Each digit is raised by one modulo 10, for example 123459 becomes 234560. Every digit
        // then differs, so the code can never match the right one.
        code.setText(right().map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        toastShown("Invalid verification code")
        // After a rejected code, no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        code.setText(right())
        OdooLogin.awaitStarted(WarehouseHomeActivity::class.java)
        assertEquals("Tobias Twofactor", ErpService.getInstance().session.nameUser)
    }

    @Test
    fun googleSignInComesBackWithTheTokenTheProviderIssued() {
        val google = userStep().findViewById<View>(R.id.btn_login_google)
        // The Google button is only clicked once it is shown.
        await("Sign in with Google") { google.takeIf { it.isShown } }
        // The browser's part: the provider's page, which answers with a redirect to the app's redirect URI.
        fun providerRedirect(): Pair<WebView, String> {
            google.performClick()
            // Robolectric's WebView loads nothing, so the test takes the URL the app asked it to
            // load and fetches that page itself.
            val web = await("the Google page") { login.get().findViewById<WebView>(R.id.webview)?.takeIf { shadowOf(it).lastLoadedUrl != null } }
            val connection = URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection
            // With redirects off, the provider's redirect stays readable in the Location header
            // instead of being followed.
            connection.instanceFollowRedirects = false
            return web to connection.getHeaderField("Location")
        }

        val (page, redirect) = providerRedirect()
        // The redirect is passed to the app's WebViewClient as the browser would, but with the
        // access token's value replaced, so the server cannot know the token.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, redirect.replace(Regex("access_token=\\w+"), "access_token=made-up"))
        toastShown("Unable to log in")
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // A second, fresh round: the button is clicked again, and the untouched redirect from the
        // provider is passed on.
        val (web, location) = providerRedirect()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, location)
        OdooLogin.awaitStarted(WarehouseHomeActivity::class.java)
        assertEquals("Gina Google", ErpService.getInstance().session.nameUser)
    }
}
