package com.bririzo.merp.ui.warehouse

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.ShownText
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
import org.robolectric.shadows.ShadowDialog

/** Manufacturing: the seeded MO is listed, opened, produced (below Odoo 14 through its work order) and marked done, and the stand-in holds it done. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class ManufacturingActivityTest {

    private lateinit var odoo: OdooStandIn
    private lateinit var list: ListActivity

    @After
    fun stop() {
        odoo.stop()
    }

    /** The seeded MO opened from the MO list, as the list starts its screen. */
    private fun openSeededOrder(): ManufacturingActivity {
        list = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newInstance(RuntimeEnvironment.getApplication(), ListType.MANUFACTURING)).setup().get()
        val rows = list.requireViewById<RecyclerView>(R.id.list)
        ShownText.waitFor("the seeded MO", list) { ShownText.of(list).any { it.contains("WH/MO/00001") } }
        rows.getChildAt(0).performClick()
        ShownText.idle()
        return Robolectric.buildActivity(ManufacturingActivity::class.java,
            shadowOf(list).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun listedOrderIsProducedAndMarkedDone() {
        odoo = OdooLogin.logIn()
        val order = openSeededOrder()
        ShownText.waitFor("the MO's components", order) { ShownText.of(order).any { it.contains("Table Leg") } }
        shadowOf(order).clickMenuItem(R.id.mark_as_done)
        ShownText.waitFor("the done MO to close its screen", order) { order.isFinishing }

        assertEquals("done", odoo.records("mrp.production").single()["state"])
    }

    /** At Odoo 17 the MO screen's Info shows the order's details, its priority among them. */
    @Test
    fun infoShowsTheOrdersPriority() {
        odoo = OdooLogin.logIn()
        val order = openSeededOrder()
        ShownText.waitFor("the MO's components", order) { ShownText.of(order).any { it.contains("Table Leg") } }
        shadowOf(order).clickMenuItem(R.id.menu_info)
        ShownText.waitFor("the Info dialog", order) { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertTrue(ShownText.of(ShadowDialog.getLatestDialog().window!!.decorView).contains("Normal"))
    }

    /**
     * Below Odoo 14 the MO screen offers its work orders: one is started and its production recorded, which the MO screen
     * shows as its components consumed; then the MO is done and the list it returns to drops it.
     */
    @Test
    fun workOrderIsStartedAndItsProductionRecorded() {
        odoo = OdooLogin.logIn(version = "13.0")
        val order = openSeededOrder()
        ShownText.waitFor("the MO's components", order) { ShownText.of(order).any { it.contains("Table Leg") } }
        order.requireViewById<View>(R.id.main_fab).performClick()
        order.requireViewById<View>(R.id.fabLayout5).also { assertTrue(it.isShown) }.performClick()
        ShownText.waitFor("the work order", order) { ShownText.of(order).contains("Continue production") }
        // Each reload of the work orders draws their rows anew.
        fun workOrder() = order.requireViewById<RecyclerView>(R.id.recycler_view).getChildAt(0)
        workOrder().requireViewById<View>(R.id.btnWorkOrderAction).performClick()
        ShownText.waitFor("the work order started", order) { ShownText.of(order).contains("Pause") }
        workOrder().requireViewById<View>(R.id.btnWorkOrderDone).performClick()
        ShownText.waitFor("the production recorded", order) { ShownText.of(order).any { it.startsWith("2 / 2") } }

        assertEquals("done", odoo.records("mrp.workorder").single()["state"])
        assertEquals(2.0, odoo.records("mrp.production").single()["qty_produced"])
        order.onBackPressedDispatcher.onBackPressed()
        ShownText.waitFor("the components consumed", order) { ShownText.of(order).containsAll(listOf("8 / 8", "2 / 2")) }
        order.requireViewById<View>(R.id.main_fab).performClick()
        order.requireViewById<View>(R.id.fabLayout1).also { assertTrue(it.isShown) }.performClick()
        ShownText.waitFor("the done MO to close its screen", order) { order.isFinishing }
        shadowOf(list).receiveResult(order.intent, shadowOf(order).resultCode, shadowOf(order).resultIntent)
        ShownText.waitFor("the list without the done MO", list) { ShownText.of(list).none { it.contains("WH/MO/00001") } }

        val stock = odoo.records("stock.quant").filter { it["location_id"] == listOf(11L, "WH/Stock") }
            .associate { (it["product_id"] as List<*>)[1] to it["quantity"] }
        assertEquals(listOf(5.0, 32.0, 8.0), listOf("[FURN_9666] Table", "[FURN_2333] Table Leg", "[FURN_8522] Table Top").map { stock[it] })
    }
}
