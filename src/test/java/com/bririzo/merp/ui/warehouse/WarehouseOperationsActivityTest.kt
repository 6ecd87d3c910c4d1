/*
 * Drives the warehouse operations screen under Robolectric, against a server that OdooLogin logs
 * into before each test and that is stopped after it. The test waits for the operation type rows,
 * checks their names and order, then advances the main looper clock and clicks the Delivery Orders
 * row. It builds ListActivity from the intent that click started and polls its adapter for the
 * four delivery transfers. Then it opens the list's SearchView, types into its text box and polls
 * until the adapter holds one transfer, then none.
 */
package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.adapters.ErpDataAdapter
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.ShownText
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

/** The operation types of the stand-in, the transfers of the one opened, and a search of them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class WarehouseOperationsActivityTest {
    /**
     * A new server each test: set in logIn and stopped in stop, so no records carry over between
     * tests.
     */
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
        // setup() runs create, start and resume, so the screen begins loading its operation types
        // at once.
        val operations = Robolectric.buildActivity(WarehouseOperationsActivity::class.java).setup().get()
        val types = operations.requireViewById<RecyclerView>(R.id.picking_types_list)
        // await runs the main looper until the block returns a row, and fails after 20 s.
        val deliveries = await("the Delivery Orders row") {
            types.children().firstOrNull { it.findViewById<TextView>(R.id.text_view_zone_name)?.text == "Delivery Orders" }
        }
        // children() measures and lays out the RecyclerView at 1080 by 8000 px, so all five rows
        // are bound before their names are read.
        assertEquals(
            listOf("Receipts", "Delivery Orders", "Pick", "Pack", "Internal Transfers"),
            types.children().mapNotNull { it.findViewById<TextView>(R.id.text_view_zone_name)?.text?.toString() }
        )

        // the row takes a click only 1.5 s after boot (SafeClickListener); the test clock starts at 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        deliveries.requireViewById<View>(R.id.item_card).performClick()
        // Robolectric records the started intent without launching it, so ListActivity is built by
        // hand from that intent.
        val listIntent = operations.started(ListActivity::class.java)
        val list = Robolectric.buildActivity(ListActivity::class.java, listIntent).setup().get()
        val adapter = list.requireViewById<RecyclerView>(R.id.list).adapter as ErpDataAdapter<*>
        // A null currentList reads as empty, so shown() can be polled before the first load
        // arrives.
        fun shown() = adapter.currentList.orEmpty().map { (it as StockPicking).name }
        ShownText.waitFor("the delivery orders listed", list) { shown().size == 4 }
        // Sorted, so the check holds whatever order the list uses.
        assertEquals(listOf("WH/OUT/00001", "WH/OUT/00002", "WH/OUT/00003", "WH/OUT/00004"), shown().sorted())

        // typed in the search box of the list's menu, as a user does; the list searches 0.8 s after the last key
        val search = searchView(list.window.decorView)!!
        // The SearchView starts collapsed; clicking its search button expands it so the text box
        // takes the typed text.
        search.requireViewById<View>(androidx.appcompat.R.id.search_button).performClick()
        val box = search.requireViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        box.setText("00003")
        // waitFor moves the looper clock on 20 ms per round, which lets the delayed search run.
        ShownText.waitFor("the search's one transfer", list) { shown() == listOf("WH/OUT/00003") }
        box.setText("no such transfer")
        ShownText.waitFor("an empty list", list) { shown().isEmpty() }
    }

    /**
     * Depth first, in child order: the first SearchView found under the view, or null if there is
     * none.
     */
    private fun searchView(view: View): SearchView? = view as? SearchView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { searchView(group.getChildAt(it)) } }
}
