package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * What the warehouse-screen tests share: a scan as a keyboard-wedge scanner types it (the app's
 * ExternalScanner, on with ErpPreference.setBarcodeScanMode), polling the paused main looper while
 * the app's calls run on their threads, and a look into the stand-in's records over JSON-RPC.
 */
object InventoryScreensSupport {
    /**
     * As on a device: the app's raw sounds play (Robolectric's MediaPlayer knows no media by itself), and the
     * device has been up a while (Robolectric's uptime starts near 0, under the app's 1.5 s SafeClickListener).
     */
    fun asOnADevice() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        for (id in listOf(R.raw.expected_barcode_sound, R.raw.focus, R.raw.scan_pip, R.raw.scanned_more_than_planned_sound, R.raw.wrong_scan)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bririzo.merp/$id"), ShadowMediaPlayer.MediaInfo(100, 0))
        }
    }

    /** Types the code and Enter into the activity, as a wedge scanner does, and waits for the app's search of it. */
    fun scan(activity: FragmentActivity, code: String) {
        for (event in KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            activity.dispatchKeyEvent(event)
        }
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        val screen = activity.supportFragmentManager.findFragmentById(R.id.id_content) as BaseScannerFragment
        await("the search of $code") { !screen.isSearchInFlight }
    }

    /** All text a view shows, its children's included. */
    fun text(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { text(view.getChildAt(it)) }
        else -> ""
    }

    /** Idles the main looper until the condition holds, up to 20 s. */
    fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; last toast: ${ShadowToast.getTextOfLatestToast()}")
    }

    /** The stand-in's records of a model matching the domain, read as admin over JSON-RPC. */
    @Suppress("UNCHECKED_CAST")
    fun records(model: String, domain: List<Any>, fields: List<String>): List<Map<String, Any?>> =
        call(model, "search_read", listOf(domain, fields)) as List<Map<String, Any?>>

    /** A method of the stand-in called as admin over JSON-RPC, for what a test finds or arranges there. */
    fun call(model: String, method: String, args: List<Any>): Any? {
        val login = post("/web/session/authenticate", mapOf("db" to "merp", "login" to "admin", "password" to "admin"), null)
        val params = mapOf("model" to model, "method" to method, "args" to args, "kwargs" to emptyMap<String, Any>())
        return post("/web/dataset/call_kw", params, login.second).first
    }

    private fun post(path: String, params: Map<String, Any>, cookie: String?): Pair<Any?, String?> {
        val http = URL(OdooLogin.server + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Content-Type", "application/json")
        if (cookie != null) http.setRequestProperty("Cookie", cookie)
        http.outputStream.use { it.write(Gson().toJson(mapOf("jsonrpc" to "2.0", "id" to 1, "params" to params)).toByteArray()) }
        val reply = JsonParser.parseString(http.inputStream.bufferedReader().readText()).asJsonObject
        check(reply.has("result")) { "$path: $reply" }
        return Gson().fromJson(reply.get("result"), Any::class.java) to http.getHeaderField("Set-Cookie")?.substringBefore(';')
    }
}
