package com.bririzo.merp.ui.warehouse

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
