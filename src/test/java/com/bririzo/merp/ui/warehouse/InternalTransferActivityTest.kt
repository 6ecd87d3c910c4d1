/*
 * Moves stock between two scanned locations with InternalTransferActivity. The flow is a source
 * scan, a product scan, a quantity of 3 on the numpad, a destination scan, and then confirm. After
 * the toast appears, the test reads the done internal picking and both quants back from the server
 * and checks that 3 of the 5 on the source now sit at the destination. Setup and teardown match
 * the other warehouse tests: scan mode and device state come first, then logIn, then stop.
 */
package com.bririzo.merp.ui.warehouse

import android.content.Intent
import android.view.View
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.await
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
class InternalTransferActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /** Scan Shelf 2, a product, 3 on the numpad, then WH/Output, move: a done internal picking moved the stock. */
    @Test
    fun scannedProductIsMovedBetweenLocations() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(InternalTransferActivity::class.java,
            Intent(app, InternalTransferActivity::class.java)).setup().get()
        val source = activity.findViewById<View>(R.id.btn_source_location)!!
        val destination = activity.findViewById<View>(R.id.btn_destination_location)!!

        // The source button is awaited before the first scan, so the location scan is not typed
        // while the warehouse is still loading.
        await("the warehouse") { source.isEnabled }
        scan(activity, "WH-STOCK-SHELF-2")
        await("the source") { text(source).contains("Shelf 2", true) }
        scan(activity, "601647855628")
        await("the product and its stock on Shelf 2") { text(activity.window.decorView).contains("5 / 5 Units") }
        activity.findViewById<View>(R.id.btn_clear)!!.performClick()
        activity.findViewById<View>(R.id.pad_3)!!.performClick()
        // The destination is scanned only after the quantity has been set on the numpad.
        scan(activity, "WH-OUTPUT")
        await("the destination") { text(destination).contains("Output", true) }
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()

        await("the move") { ShadowToast.getTextOfLatestToast() == "[FURN_7800] Desk Combination moved from Shelf 2 to Output" }
        // single with a predicate fails unless exactly one picking of this type is done.
        val picking = records("stock.picking", listOf(listOf("picking_type_id", "=", 5)), listOf("state", "location_id", "location_dest_id"))
            .single { it["state"] == "done" }
        // Many2one fields come back as [id, name] lists, so [0] is the id, parsed as a Double.
        // This checks source 16 and destination 13, the same ids passed to quantity below.
        assertEquals(listOf(16.0, 13.0), listOf((picking["location_id"] as List<*>)[0], (picking["location_dest_id"] as List<*>)[0]))
        assertEquals(3.0, quantity(2, 13))
        assertEquals(2.0, quantity(2, 16))
    }

    /**
     * single() throws unless exactly one quant matches. For example, 5 on location 16 less the 3
     * moved leaves 2.0 there and 3.0 on location 13.
     */
    private fun quantity(product: Int, location: Int) =
        records("stock.quant", listOf(listOf("product_id", "=", product), listOf("location_id", "=", location)), listOf("quantity")).single()["quantity"]
}
