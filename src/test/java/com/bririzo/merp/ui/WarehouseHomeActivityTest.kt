package com.bririzo.merp.ui

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.orm.entity.UserAccountEntity
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.google.android.material.navigation.NavigationView
import java.net.HttpURLConnection
import java.net.URL
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A stored account logs in against the Odoo stand-in and lands on the home tiles; a wrong
 * password does not. The side menu's logout ends the session and opens Splash.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class WarehouseHomeActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun adminLogsInAndSeesTheHomeTilesOfHisGroups() {
        odoo = OdooLogin.logIn()
        assertEquals("admin", ErpService.getInstance().session.login)
        val home = Robolectric.buildActivity(WarehouseHomeActivity::class.java, OdooLogin.homeIntent).setup().get()
        val grid = home.findViewById<RecyclerView>(R.id.recycler_view)!!
        // RecyclerView binds tiles only during layout, and Robolectric runs no layout pass here;
        // the 6000-pixel height lets every tile be laid out, so childCount counts them all rather
        // than only those that fit one screen.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 6000)
        // A tile shows its label in either menu_btn_text or menu_title, so the first of the two
        // that exists is read.
        val texts = (0 until grid.childCount).map { grid.getChildAt(it) }
            .map { (it.findViewById<TextView>(R.id.menu_btn_text) ?: it.findViewById(R.id.menu_title))!!.text.toString() }
        // Compared as a list, so a tile missing, added or moved for the admin's groups fails the
        // test.
        val expected = listOf(
            R.string.warehouse_management, R.string.label_warehouse_operations, R.string.title_package_main_menu,
            R.string.title_picking_waves_main_menu, R.string.title_picking_wave_main_menu, R.string.internal_transfer_menu,
            R.string.external_transfer, R.string.title_putaway, R.string.instant_inventory,
            R.string.title_inventory_adjustments, R.string.title_quick_info_main_menu,
            R.string.title_mo_and_work_orders_main_menu, R.string.sale_orders, R.string.purchase_orders,
            R.string.scrap_management, R.string.title_rfid_processing, R.string.checking_mode_menu
        ).map { home.getString(it) }
        assertEquals(expected, texts)
    }

    @Test
    fun logoutFromTheSideMenuEndsTheSessionOnTheServerAndOpensSplash() {
        odoo = OdooLogin.logIn()
        // Kept before the logout so that the same cookie can be replayed to the server once the
        // app has ended the session.
        val sid = ErpService.getInstance().cookieStore.cookies.first { it.name == "session_id" }.value
        val home = Robolectric.buildActivity(WarehouseHomeActivity::class.java, OdooLogin.homeIntent).setup().get()
        // Runs the menu item's handler as a tap would, without opening the drawer.
        home.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(R.id.logout, 0)

        OdooLogin.awaitStarted(SplashActivity::class.java)
        assertTrue(ErpService.getInstance().session.isEmpty)
        assertTrue(ErpPreference.getActiveUserHash(home).isNullOrEmpty())
        // The stand-in no longer knows the session: a call with its cookie is refused.
        val call = URL("${OdooLogin.server}/web/session/get_session_info").openConnection() as HttpURLConnection
        call.requestMethod = "POST"
        call.doOutput = true
        call.setRequestProperty("Content-Type", "application/json")
        call.setRequestProperty("Cookie", "session_id=$sid")
        call.outputStream.use { it.write("""{"jsonrpc":"2.0","method":"call","params":{}}""".toByteArray()) }
        // Odoo's JSON-RPC returns its errors in the response body rather than as an HTTP error
        // status, so the exception name is looked for in the normal input stream.
        assertTrue(call.inputStream.reader().readText().contains("SessionExpiredException"))
    }

    @Test
    fun aWrongPasswordShowsTheLoginErrorAndNoHome() {
        OdooLogin.freshProcess()
        odoo = OdooStandIn()
        val app = RuntimeEnvironment.getApplication()
        val account = UserAccountEntity().apply {
            serverUri = "http://127.0.0.1:${odoo!!.start(0)}"
            database = "merp"
            userName = "admin"
            password = "wrong"
        }
        // The callback is left to throw, so any access error turns into a failure instead of the
        // expected toasts.
        LoadHelper.loadUser(app, account) { throw AssertionError("no access error expected: $it") }
        // Idling the main looper runs the callbacks posted from the network thread; the 20 ms
        // sleep leaves that thread time to answer before the next check.
        val deadline = System.currentTimeMillis() + 30_000
        val failed = app.getString(R.string.toast_unable_to_login)
        while (ShadowToast.getTextOfLatestToast() != failed && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The server's own message is shown as a toast first, and the generic failure toast comes
        // after it as the latest one.
        assertTrue(ShadowToast.showedToast("Access Denied"))
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // generateSequence drains every recorded start until it returns null, so any activity
        // opened, the home screen included, fails this check.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none())
    }
}
