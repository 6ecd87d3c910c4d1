package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import androidx.fragment.app.DialogFragment
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.util.ShownText
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Order recheck: a transfer scanned by name, its product scanned, the report posted on the transfer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class CheckingModeActivityTest {

    /**
     * Set in logIn before every test, so stop can always use it.
     */
    private lateinit var odoo: OdooStandIn

    /**
     * The provider returns an empty MediaInfo for any source, so playing a raw sound neither
     * throws nor stalls under Robolectric.
     */
    @Before
    fun logIn() {
        // The app's raw sounds play, as on a device (Robolectric's MediaPlayer knows no media by itself).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() {
        odoo.stop()
    }

    @Test
    fun scannedTransferIsCheckedAndItsShortfallReported() {
        // The recheck looks at picked lines: WH/OUT/00003's line (3 Office Chairs) was picked elsewhere.
        odooCall("stock.move.line", "write", listOf(listOf(9), mapOf("picked" to true)))
        val activity = Robolectric.buildActivity(CheckingModeActivity::class.java).setup().get()
        // Scanning the transfer's name loads it, and its line must show before a product scan can
        // count against it.
        scan(activity, "WH/OUT/00003")
        ShownText.waitFor("the transfer's line", activity) { ShownText.of(activity).any { it.contains("Office Chair") } }
        // Each scan of this barcode counts one unit against the line's 3, so the screen shows "1 /
        // 3" and then "2 / 3", with one unit left short.
        scan(activity, "601647855611")
        ShownText.waitFor("one of three scanned", activity) { ShownText.of(activity).contains("1 / 3") }
        scan(activity, "601647855611")
        ShownText.waitFor("two of three scanned", activity) { ShownText.of(activity).contains("2 / 3") }

        // Counted before sending, so the wait below notices only a new message and not the seeded
        // ones.
        val seeded = odoo.records("mail.message").count { it["res_id"] == 5L }
        activity.requireViewById<View>(R.id.btn_send_report).performClick()
        // Idled so the dialog fragment is committed before it is looked up by its tag.
        ShownText.idle()
        val report = activity.supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment
        // The dialog has its own button with the same id as the screen's, and this one posts the
        // report.
        report.requireView().requireViewById<View>(R.id.btn_send_report).performClick()
        ShownText.waitFor("the report to be posted", activity) { odoo.records("mail.message").count { it["res_id"] == 5L } > seeded }

        // The message with the highest id is the newest. Its record text must name the model, the
        // product and the shortfall, 2 scanned minus 3 expected, which is -1.
        val body = odoo.records("mail.message").filter { it["res_id"] == 5L }.maxBy { (it["id"] as Number).toLong() }.toString()
        assertTrue(body, body.contains("stock.picking") && body.contains("Office Chair") && body.contains("-1"))
    }

    /** The report dialog, recreated with its screen on a rotation, still posts the report and closes. */
    @Test
    fun reportSentAfterARotationIsPosted() {
        odooCall("stock.move.line", "write", listOf(listOf(9), mapOf("picked" to true)))
        val controller = Robolectric.buildActivity(CheckingModeActivity::class.java).setup()
        scan(controller.get(), "WH/OUT/00003")
        ShownText.waitFor("the transfer's line", controller.get()) { ShownText.of(controller.get()).any { it.contains("Office Chair") } }
        controller.get().requireViewById<View>(R.id.btn_send_report).performClick()
        ShownText.idle()
        // Counted after the dialog opened but before recreation, so only a post from the restored
        // dialog raises the count.
        val seeded = odoo.records("mail.message").count { it["res_id"] == 5L }

        // recreate destroys and rebuilds the activity as a rotation would, and the fragment
        // manager restores the dialog under the same tag.
        val activity = controller.recreate().get()
        ShownText.idle()
        val report = activity.supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment
        report.requireView().requireViewById<View>(R.id.btn_send_report).performClick()
        ShownText.waitFor("the report to be posted and its dialog closed", activity) {
            // isAdded becoming false shows that the restored dialog dismissed itself after
            // posting.
            odoo.records("mail.message").count { it["res_id"] == 5L } > seeded && !report.isAdded
        }
    }

    /** A JSON-RPC call to the stand-in as admin, from outside the app. */
    private fun odooCall(model: String, method: String, args: List<Any>) {
        // Writes the JSON-RPC envelope while building the connection, and the request goes out
        // when the reply or a header is first read.
        fun post(path: String, params: Map<String, Any>, cookie: String?): HttpURLConnection =
            (URL(OdooLogin.server + path).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                cookie?.let { setRequestProperty("Cookie", it) }
                outputStream.write(Gson().toJson(mapOf("jsonrpc" to "2.0", "method" to "call", "params" to params)).toByteArray())
            }
        val login = post("/web/session/authenticate", mapOf("db" to "merp", "login" to "admin", "password" to "admin"), null)
        // Keeps only the cookie's name=value part before the first semicolon and drops attributes
        // such as Path, so it can be sent back on the next call.
        val session = login.getHeaderField("Set-Cookie").substringBefore(";")
        val reply = post("/web/dataset/call_kw", mapOf("model" to model, "method" to method, "args" to args, "kwargs" to mapOf<String, Any>()), session)
        // A reply containing an error member fails the setup, because the tests depend on the
        // write having been applied.
        check(!reply.inputStream.reader().readText().contains("\"error\"")) { "$model.$method failed" }
    }

    /** The camera scanner's result, as CameraScannerActivity returns it. */
    private fun scan(activity: Activity, code: String) {
        // The scan button starts the camera activity for a result. The test answers it with
        // RESULT_OK and a SCAN_RESULT extra, then idles so the screen handles the answer.
        activity.requireViewById<View>(R.id.scan_button).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        ShownText.idle()
    }
}
