package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.util.ListType
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// Helpers of the warehouse screen tests: the main looper run until a state shows, keyboard-wedge scans.

/** The laid-out rows of a RecyclerView. */
internal fun RecyclerView.children(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The intent this activity started the given activity with (for a result or not). */
internal fun Activity.started(activity: Class<*>): Intent = await("${activity.simpleName} started") {
    generateSequence { shadowOf(this).nextStartedActivityForResult?.intent ?: shadowOf(this).nextStartedActivity }
        .firstOrNull { it.component?.className == activity.name }
}

/** Runs the main looper, up to 20 s, until [value] gives non-null. */
internal fun <T : Any> await(what: String, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 20_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Types [code] and Enter into the activity, as a keyboard-wedge scanner does. */
internal fun Activity.scan(code: String) {
    KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray()).forEach { dispatchKeyEvent(it) }
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
}

/** Runs an app repository call off the main thread and waits for its value. */
internal fun <T : Any> load(call: suspend () -> Try<T>): T {
    val result = CoroutineScope(Dispatchers.IO).async { call() }
    return await("the repository call") {
        if (result.isCompleted) (result.getCompleted() as? Try.Success)?.value ?: error("${result.getCompleted()}") else null
    }
}

/** What the stand-in's store holds: a call_kw with the app's logged-in session, its result. */
internal fun rpc(model: String, method: String, vararg args: Any?, kwargs: Map<String, Any?> = emptyMap()): Any? {
    val body = Gson().toJson(mapOf("jsonrpc" to "2.0", "method" to "call", "id" to 1,
        "params" to mapOf("model" to model, "method" to method, "args" to args.toList(), "kwargs" to kwargs)))
    val http = URL("${OdooLogin.server}/web/dataset/call_kw").openConnection() as HttpURLConnection
    http.requestMethod = "POST"
    http.doOutput = true
    http.setRequestProperty("Content-Type", "application/json")
    http.setRequestProperty("Cookie", "session_id=" + ErpService.getInstance().session.sessionId)
    http.outputStream.use { it.write(body.toByteArray()) }
    val reply = Gson().fromJson(http.inputStream.reader().readText(), Map::class.java)
    check(reply["error"] == null) { "$model.$method: ${reply["error"]}" }
    return reply["result"]
}

/** The transfers list of the operation type [typeId], opened as its tile opens it, with the row of [transfer] tapped. */
internal fun openTransferRow(typeId: Long, transfer: String): ActivityController<ListActivity> {
    val type = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(typeId))) }.first()
    val list = Robolectric.buildActivity(ListActivity::class.java, ListActivity.newInstance(RuntimeEnvironment.getApplication(),
        ListType.STOCK_PICKING, arrayListOf(ErpId(typeId)), type)).setup()
    val row = await("the row of $transfer") {
        list.get().requireViewById<RecyclerView>(R.id.list).children()
            .firstOrNull { it.findViewById<TextView>(R.id.picking_headline)?.text == transfer }
    }
    // the row takes a click only 1.5 s after boot (SafeClickListener); the test clock starts at 0
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    row.performClick()
    return list
}

/**
 * On the line screen waiting for its next line: scans the source [location] (shown as [locationName]), then each of
 * [codes] (a product as often as its count, or serials), awaiting the count after each, and applies the line.
 */
internal fun Activity.pickLine(location: String, locationName: String, vararg codes: String) {
    val source = requireViewById<View>(R.id.btn_source).requireViewById<TextView>(R.id.item_name)
    await("the next line") { true.takeIf { source.text == getString(R.string.waiting_for_scanning) } }
    scan(location)
    await("the source $locationName") { true.takeIf { source.text == locationName } }
    val count = requireViewById<TextView>(R.id.items_count)
    for ((n, code) in codes.withIndex()) {
        scan(code)
        await("$code counted") { true.takeIf { count.text == "${n + 1}" } }
    }
    requireViewById<View>(R.id.btn_confirm).performClick()
}

/** Passes the quality check dialog that the line screen opened. */
internal fun Activity.passQualityCheck() {
    val dialog = await("the quality check") {
        (this as FragmentActivity).supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment
    }
    val view = await("the check loaded") { dialog.dialog?.window?.decorView?.takeIf { it.findViewById<TextView>(R.id.title).text.isNotEmpty() } }
    view.findViewById<View>(R.id.btn_pass).performClick()
}
