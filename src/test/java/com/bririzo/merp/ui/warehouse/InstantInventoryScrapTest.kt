/*
 * Runs InstantInventoryActivity in scrap mode from location scan to done scrap. A source document
 * is typed into a dialog opened from the options menu, a quantity of 2 is entered on the numpad,
 * and confirm is pressed. The test then checks the server's done stock.scrap for that origin, the
 * lowered quant, and the snackbar. Setup and teardown match the counting test: scan mode and
 * device state are prepared before logIn, and the server is stopped after each test.
 */
package com.bririzo.merp.ui.warehouse

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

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

    /**
     * The same screen as Scrap: scan WH/Stock and a product, 2 on the numpad, RMA-0042 typed from the menu's
     * "Source document", scrap: a done scrap holding that source document, the quant lowered.
     */
    @Test
    fun scrappedQuantityLeavesTheQuant() {
        val app = RuntimeEnvironment.getApplication()
        // Passing true opens the scrap variant of the instant inventory screen.
        val activity = Robolectric.buildActivity(InstantInventoryActivity::class.java,
            InstantInventoryActivity.newInstance(app, true)).setup().get()
        val confirm = activity.findViewById<TextView>(R.id.btn_confirm)!!

        scan(activity, "WH-STOCK")
        await("the location") { text(activity.findViewById(R.id.btn_location)!!).contains("WH/STOCK", true) }
        scan(activity, "601647855673")
        await("the product and scrap location") { confirm.isEnabled }
        shadowOf(activity).clickMenuItem(R.id.menu_source_document)
        // The dialog appears only after the main looper has run, so the latest dialog is polled
        // instead of being taken right after the menu click.
        await("the source document dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val source = ShadowDialog.getLatestDialog() as AlertDialog
        source.findViewById<EditText>(R.id.name_edit_text)!!.setText("RMA-0042")
        source.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the dialog hands the text on before it closes
        await("the source document taken") { !source.isShowing }
        activity.findViewById<View>(R.id.btn_clear)!!.performClick()
        activity.findViewById<View>(R.id.pad_2)!!.performClick()
        confirm.performClick()

        // This waits until at least one done scrap exists. The next line's single() then fails if
        // more than one done scrap is present, so this scrap must be the only done one.
        await("the done scrap") { records("stock.scrap", listOf(listOf("state", "=", "done")), listOf("scrap_qty")).isNotEmpty() }
        assertEquals("RMA-0042", records("stock.scrap", listOf(listOf("state", "=", "done")), listOf("origin")).single()["origin"])
        val quant = listOf(listOf("product_id", "=", 7), listOf("location_id", "=", 11))
        // 1.0 is the 3 that Inventory15ListFragmentTest finds on hand for this same product and
        // location domain, less the 2 scrapped.
        assertEquals(1.0, records("stock.quant", quant, listOf("quantity"))[0]["quantity"])
        // A snackbar is not a toast, so its message is found in the combined text of the whole
        // decor view.
        await("the snackbar") { text(activity.window.decorView).contains("[FURN_9666] Table moved to scrap from Stock") }
    }
}
