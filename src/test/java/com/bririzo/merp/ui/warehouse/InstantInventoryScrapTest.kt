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

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class InstantInventoryScrapTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /** J15: the same screen as Scrap: scan WH/Stock and a product, 2 on the numpad, scrap: a done scrap, the quant lowered. */
    @Test
    fun scrappedQuantityLeavesTheQuant() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(InstantInventoryActivity::class.java,
            InstantInventoryActivity.newInstance(app, true)).setup().get()
        val confirm = activity.findViewById<TextView>(R.id.btn_confirm)!!

        scan(activity, "WH-STOCK")
        await("the location") { text(activity.findViewById(R.id.btn_location)!!).contains("WH/STOCK", true) }
        scan(activity, "601647855673")
        await("the product and scrap location") { confirm.isEnabled }
        activity.findViewById<View>(R.id.btn_clear)!!.performClick()
        activity.findViewById<View>(R.id.pad_2)!!.performClick()
        confirm.performClick()

        await("the done scrap") { records("stock.scrap", listOf(listOf("state", "=", "done")), listOf("scrap_qty")).isNotEmpty() }
        val quant = listOf(listOf("product_id", "=", 7), listOf("location_id", "=", 11))
        assertEquals(1.0, records("stock.quant", quant, listOf("quantity"))[0]["quantity"])
        await("the snackbar") { text(activity.window.decorView).contains("[FURN_9666] Table moved to scrap from Stock") }
    }
}
