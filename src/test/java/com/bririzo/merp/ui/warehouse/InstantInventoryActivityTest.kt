/*
 * Drives InstantInventoryActivity through one count under Robolectric: a location scan, a product
 * scan, a quantity typed on the numpad, then confirm, and finally the resulting quant is read back
 * from the server over JSON-RPC. Each step waits for the screen's visible state before the next
 * one, because the app answers scans and the update off the main thread. logIn runs before each
 * test and prepares preferences and device state, and stop shuts the logged-in server afterwards.
 */
package com.bririzo.merp.ui.warehouse

import android.view.View
import android.widget.TextView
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
class InstantInventoryActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        // Scan mode is turned on before anything starts, so that the keys typed by scan reach the
        // app as scanner input.
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /** Scan WH/Stock and a product, count 5 on the numpad, update: the quant holds 5 (v17 apply). */
    @Test
    fun countedQuantityIsAppliedToTheQuant() {
        val app = RuntimeEnvironment.getApplication()
        // Passing false opens the screen for counting; the scrap test opens the same screen with
        // true.
        val activity = Robolectric.buildActivity(InstantInventoryActivity::class.java,
            InstantInventoryActivity.newInstance(app, false)).setup().get()
        val count = activity.findViewById<TextView>(R.id.items_count)!!
        val confirm = activity.findViewById<TextView>(R.id.btn_confirm)!!

        scan(activity, "WH-STOCK")
        await("the location") { text(activity.findViewById(R.id.btn_location)!!).contains("WH/STOCK", true) }
        scan(activity, "601647855673")
        await("the product to be counted") { confirm.isEnabled }
        // Clear empties the count field first, so the single 5 key leaves exactly "5", as the next
        // assertion checks.
        activity.findViewById<View>(R.id.btn_clear)!!.performClick()
        activity.findViewById<View>(R.id.pad_5)!!.performClick()
        assertEquals("5", count.text.toString())
        confirm.performClick()

        await("the update") { ShadowToast.getTextOfLatestToast() == "[FURN_9666] Table was updated in WH/Stock" }
        val quant = listOf(listOf("product_id", "=", 7), listOf("location_id", "=", 11))
        // Gson parses JSON numbers into Double, so the quantity is compared with 5.0; [0] takes
        // the first quant that matches both domain triples.
        assertEquals(5.0, records("stock.quant", quant, listOf("quantity"))[0]["quantity"])
    }
}
