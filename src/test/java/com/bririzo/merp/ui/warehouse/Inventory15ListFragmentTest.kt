package com.bririzo.merp.ui.warehouse

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.await
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.records
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.scan
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ShownText
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class Inventory15ListFragmentTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /**
     * Inventory adjustments (v15+): scan WH/Stock, a product three times (counted 3, then 4, a difference of 1), apply all
     * with a reason: the quant holds 4, and the list still shows the product.
     */
    @Test
    fun countedQuantIsApplied() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newInstance(app, ListType.INVENTORY_ODOO_15)).setup().get()
        val lines = activity.findViewById<RecyclerView>(R.id.list)!!
        fun tableShows(view: Int, text: String) = lines.children().any { row ->
            row.findViewById<TextView>(R.id.tv_name)?.text == "[FURN_9666] Table" && row.findViewById<TextView>(view).text == text }

        await("the quants") { lines.adapter?.itemCount ?: 0 > 0 }
        scan(activity, "WH-STOCK")
        await("the location filter") { lines.adapter?.itemCount == 3 }
        scan(activity, "601647855673")
        scan(activity, "601647855673")
        await("the first count") { quant()["inventory_quantity"] == 3.0 }
        // the screen's line takes the count only with the reload's answer; a scan before it would count from scratch again
        await("the first count shown") { tableShows(R.id.tv_counted_qty, "3") }
        scan(activity, "601647855673")
        await("the second count") { quant()["inventory_quantity"] == 4.0 }
        // the row shows the count's difference to the 3 on hand
        await("the difference") { tableShows(R.id.tv_difference, "1") }

        shadowOf(activity).clickMenuItem(R.id.action_apply_all)
        await("the reason dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val reason = ShadowDialog.getLatestDialog() as AlertDialog
        val name = reason.findViewById<EditText>(R.id.name_edit_text)!!
        assertEquals("Inventory Adjustment", name.text.toString())
        name.setText("Shelf recount")
        reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        await("the applied count") { quant()["inventory_quantity_set"] == false }
        assertEquals(4.0, quant()["quantity"])
        // the list's reload lists the counted Table again, 4 on hand and available, and Table Leg's 40 less its 8 reserved
        await("the Table listed again") {
            tableShows(R.id.tv_on_hand, "4") && tableShows(R.id.tv_available, "4") && lines.children().any {
                it.findViewById<TextView>(R.id.tv_name)?.text == "[FURN_2333] Table Leg" && it.findViewById<TextView>(R.id.tv_available).text == "32" }
        }
        // the move takes the reason entered
        assertEquals(listOf("Shelf recount"), records("stock.move", listOf(listOf("is_inventory", "=", true), listOf("product_id", "=", 7)),
            listOf("name")).map { it["name"] })
    }

    /** The filter bar's "Late" ticked and applied: only the quant whose count was scheduled before today is listed, with its date. */
    @Test
    fun lateFilterListsTheLateQuant() {
        val activity = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newInstance(RuntimeEnvironment.getApplication(), ListType.INVENTORY_ODOO_15)).setup().get()
        val lines = activity.findViewById<RecyclerView>(R.id.list)!!
        await("the quants") { lines.adapter?.itemCount == 11 }

        activity.findViewById<View>(R.id.linearFilter)!!.performClick()
        fun late() = activity.supportFragmentManager.findFragmentByTag("dialog")?.view?.findViewById<ViewGroup>(R.id.tag_state)
            ?.let { tags -> (0 until tags.childCount).map { tags.getChildAt(it) }.firstOrNull { ShownText.of(it) == listOf("Late") } }
        await("the filter's Late") { late() != null }
        late()!!.performClick()
        shadowOf(activity).clickMenuItem(R.id.id_menu_apply)

        await("the late quant") {
            lines.children().map { "${it.findViewById<TextView>(R.id.tv_name).text} ${it.findViewById<View>(R.id.tv_date).visibility}" } ==
                listOf("[FURN_2333] Table Leg ${View.VISIBLE}")
        }
    }

    /** By RFID: the location scanned on the RFID count's chooser opens its list, which hides on hand, difference and available. */
    @Test
    fun rfidCountHidesTheQuantities() {
        val app = RuntimeEnvironment.getApplication()
        val chooser = Robolectric.buildActivity(ChooseLocationForInventoryActivity::class.java,
            ChooseLocationForInventoryActivity.newInstance(app)).setup().get()
        scan(chooser, "WH-STOCK")
        val activity = Robolectric.buildActivity(ListActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().get()
        val lines = activity.findViewById<RecyclerView>(R.id.list)!!
        await("the quants") { lines.children().isNotEmpty() }

        assertEquals(listOf(View.GONE), lines.children().flatMap { row ->
            listOf(R.id.tv_on_hand, R.id.tv_difference, R.id.tv_available).map { row.findViewById<View>(it).visibility } }.distinct())
    }

    private fun quant() = records("stock.quant", listOf(listOf("product_id", "=", 7), listOf("location_id", "=", 11)),
        listOf("quantity", "inventory_quantity", "inventory_quantity_set")).single()
}
