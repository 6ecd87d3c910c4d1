package com.bririzo.merp.ui.warehouse

import android.content.Intent
import android.view.View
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
class ExternalTransferActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        // Scan mode and the device-like setup are both applied before login and before any screen
        // is built, for every test.
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() = odoo.stop()

    /** Receipts, a scanned product, validate: a done receipt with a move of 1 from Vendors into WH/Stock. */
    @Test
    fun scannedProductsBecomeAReceipt() {
        val move = receivedMove("601647855611", listOf("product_id", "product_uom_qty", "location_id", "location_dest_id"))
        // Many2one fields come back as [id, name] lists. The map keeps their id and passes plain
        // numbers through, so the expected list is the product id, a quantity of 1 and the two
        // location ids.
        assertEquals(listOf(1.0, 1.0, 3.0, 11.0), listOf("product_id", "product_uom_qty", "location_id", "location_dest_id")
            .map { (move[it] as? List<*>)?.get(0) ?: move[it] })
    }

    /** A scanned packaging of 12 desks becomes a receipt move of 12 desks. */
    @Test
    fun scannedPackagingIsReceivedByItsQuantity() {
        // A packaging of 12 for product 2 with its own barcode, so scanning that barcode must add
        // 12 units of product 2.
        call("product.packaging", "create", listOf(mapOf("name" to "Dozen", "product_id" to 2, "qty" to 12.0, "barcode" to "DOZEN-CHAIRS")))
        val move = receivedMove("DOZEN-CHAIRS", listOf("product_id", "product_uom_qty"))
        assertEquals(listOf(2.0, 12.0), listOf((move["product_id"] as List<*>)[0], move["product_uom_qty"]))
    }

    /** Receipts, [code] scanned as the scanner types it, validate: the done receipt's one move, with [fields]. */
    private fun receivedMove(code: String, fields: List<String>): Map<String, Any?> {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ExternalTransferActivity::class.java,
            Intent(app, ExternalTransferActivity::class.java)).setup().get()
        val incoming = activity.findViewById<View>(R.id.btn_incoming)!!

        // isShown becomes true only once the screen has loaded and shows its buttons.
        await("the warehouse") { incoming.isShown }
        incoming.performClick()
        // The location text confirms that the incoming flow is open before the scan.
        await("the receipt's locations") { text(activity.window.decorView).contains("From Partners/Vendors to WH/Stock") }
        val lines = activity.findViewById<RecyclerView>(R.id.product_list)!!
        scan(activity, code)
        // Exactly one line, so the scan must not add duplicates.
        await("the line") { lines.adapter?.itemCount == 1 }
        activity.findViewById<View>(R.id.btn_validate_picking)!!.performClick()

        // The toast marks the end of validation, and reading records earlier could find the
        // receipt not yet done.
        await("the receipt") { ShadowToast.getTextOfLatestToast() == "Items moved to WH/Stock" }
        // single fails unless exactly one done picking of type 1 exists.
        val receipt = records("stock.picking", listOf(listOf("picking_type_id", "=", 1), listOf("state", "=", "done")), listOf("move_ids")).single()
        // The receipt's move_ids filter the moves, and single fails unless there is exactly one.
        return records("stock.move", listOf(listOf("id", "in", receipt["move_ids"]!!)), fields).single()
    }
}
