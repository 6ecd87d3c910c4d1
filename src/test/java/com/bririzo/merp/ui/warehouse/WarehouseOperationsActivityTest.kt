package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.model.StockPicking
import odoo.standin.OdooStandIn
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J6: the operation types of the stand-in, and the transfers of the one opened. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class WarehouseOperationsActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() {
        odoo.stop()
    }

    @Test
    fun listsOperationTypesAndOpensTheTransfersOfOne() {
        val operations = Robolectric.buildActivity(WarehouseOperationsActivity::class.java).setup().get()
        val types = operations.requireViewById<RecyclerView>(R.id.picking_types_list)
        val receipts = await("the Receipts row") {
            types.children().firstOrNull { it.findViewById<TextView>(R.id.text_view_zone_name)?.text == "Receipts" }
        }
        assertEquals(
            listOf("Receipts", "Delivery Orders", "Pick", "Pack", "Internal Transfers"),
            types.children().mapNotNull { it.findViewById<TextView>(R.id.text_view_zone_name)?.text?.toString() }
        )

        // the row takes a click only 1.5 s after boot (SafeClickListener); the test clock starts at 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        receipts.requireViewById<View>(R.id.item_card).performClick()
        val listIntent = operations.started(ListActivity::class.java)
        val list = Robolectric.buildActivity(ListActivity::class.java, listIntent).setup().get()
        val transfers = list.requireViewById<RecyclerView>(R.id.list)
        val shown = await("the receipts listed") {
            (transfers.adapter as? com.bririzo.merp.ui.warehouse.adapters.ErpDataAdapter<*>)
                ?.currentList?.takeIf { it.isNotEmpty() }
        }
        assertEquals(listOf("WH/IN/00001"), shown.map { (it as StockPicking).name })
    }
}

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
