/*
 * Checks the putaway screen against the OdooStandIn server. With warehouse 1 on two-step
 * reception, stock waiting at location 12 is put away by scanning the product and then Shelf 1.
 * Each test builds and confirms a storage picking through calls on the server, opens
 * PutawayActivity, scans, and reads the resulting records back. @Before turns barcode scan mode on
 * and sets up the device before logging in, and @After stops the server.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.await
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.call
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.records
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.scan
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.text
import com.bririzo.merp.util.ErpPreference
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PutawayActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /** A two-step warehouse with 4 chairs waiting in WH/Input: scan the chair, then Shelf 1: the storage picking is done. */
    @Test
    fun scannedLineIsPutAway() {
        // Two-step reception is written on warehouse 1, and 4 units of product 1 are placed at
        // location 12, the storage picking's source.
        call("stock.warehouse", "write", listOf(listOf(1), mapOf("reception_steps" to "two_steps")))
        call("stock.quant", "create", listOf(mapOf("product_id" to 1, "location_id" to 12, "quantity" to 4.0)))
        // The move is created inline through the one2many field's (0, 0, values) command.
        val move = mapOf("name" to "Office Chair", "product_id" to 1, "product_uom" to 1, "product_uom_qty" to 4.0,
            "location_id" to 12, "location_dest_id" to 11)
        val storage = call("stock.picking", "create", listOf(mapOf("picking_type_id" to 5, "location_id" to 12,
            "location_dest_id" to 11, "move_ids" to listOf(listOf(0, 0, move))))) as Double
        call("stock.picking", "action_confirm", listOf(listOf(storage)))

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PutawayActivity::class.java, Intent(app, PutawayActivity::class.java)).setup().get()
        val lines = activity.findViewById<RecyclerView>(R.id.packing_list)!!
        // Waits until the confirmed picking's single line is listed.
        await("the line to put away") { lines.adapter?.itemCount == 1 }
        scan(activity, "601647855611")
        // Scanning the product focuses its line, and the screen then asks for a location for it.
        await("the line's focus") { text(activity.window.decorView).contains("Scan a location for [FURN_7777] Office Chair") }
        scan(activity, "WH-STOCK-SHELF-1")

        // The validation toast names the storage transfer WH/INT/00002.
        await("the validated storage") { ShadowToast.getTextOfLatestToast() == "Transfer WH/INT/00002 has been validated" }
        assertEquals("done", records("stock.picking", listOf(listOf("id", "=", storage)), listOf("state")).single()["state"])
        // The quant of product 1 at location 15 must hold 34 units once the picking is done.
        val shelf = records("stock.quant", listOf(listOf("product_id", "=", 1), listOf("location_id", "=", 15)), listOf("quantity"))
        assertEquals(34.0, shelf.single()["quantity"])
    }

    /** On Odoo 17 a line put away from a storage picking of two lines is marked picked on the server. */
    @Test
    fun putAwayLineIsPickedOnTheServer() {
        call("stock.warehouse", "write", listOf(listOf(1), mapOf("reception_steps" to "two_steps")))
        // For products 1 and 2, this places 4 units at location 12 and builds one create command
        // per move, giving a picking of two lines.
        val moves = listOf(1, 2).map { product ->
            call("stock.quant", "create", listOf(mapOf("product_id" to product, "location_id" to 12, "quantity" to 4.0)))
            listOf(0, 0, mapOf("name" to "Storage", "product_id" to product, "product_uom" to 1, "product_uom_qty" to 4.0,
                "location_id" to 12, "location_dest_id" to 11))
        }
        val storage = call("stock.picking", "create", listOf(mapOf("picking_type_id" to 5, "location_id" to 12,
            "location_dest_id" to 11, "move_ids" to moves))) as Double
        call("stock.picking", "action_confirm", listOf(listOf(storage)))

        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PutawayActivity::class.java, Intent(app, PutawayActivity::class.java)).setup().get()
        val lines = activity.findViewById<RecyclerView>(R.id.packing_list)!!
        await("the lines to put away") { lines.adapter?.itemCount == 2 }
        scan(activity, "601647855611")
        await("the line's focus") { text(activity.window.decorView).contains("Scan a location for [FURN_7777] Office Chair") }
        scan(activity, "WH-STOCK-SHELF-1")

        // Reads the chair's single move line in the storage picking on each call, so the wait
        // below sees fresh values.
        fun chairLine() = records("stock.move.line", listOf(listOf("picking_id", "=", storage), listOf("product_id", "=", 1)),
            listOf("location_dest_id", "picked")).single()
        // location_dest_id is an id and name pair whose id arrives as a Double, so the line counts
        // as placed once it reads 15.0.
        await("the chair's line placed on Shelf 1") { (chairLine()["location_dest_id"] as List<*>)[0] == 15.0 }
        assertEquals(true, chairLine()["picked"])
    }
}
