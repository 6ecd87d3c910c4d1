package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.await
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.records
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.scan
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.text
import com.bririzo.merp.ui.warehouse.framents.InfoQuantFragment
import com.bririzo.merp.ui.warehouse.framents.InternalTransferFragment
import com.bririzo.merp.ui.warehouse.framents.ProductImageDialogFragment
import com.bririzo.merp.ui.warehouse.framents.RelocateDialogFragment
import com.bririzo.merp.ui.warehouse.framents.ReplenishDialogFragment
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ShownText
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneOffset

/** Quick info: a product scanned by its barcode shows its stock on hand and forecast; the actions on what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class InfoActivityTest {

    /**
     * Set in logIn before every test, so stop can always use it.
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
    fun scannedProductShowsItsStockOnHandAndForecast() {
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // This test scans through the camera path by answering the scan button's request with a
        // SCAN_RESULT extra, and the other tests use the typed path through scanned.
        activity.requireViewById<View>(R.id.scan_button).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "601647855611"))

        ShownText.waitFor("the product's stock", activity) { ShownText.of(activity).any { it.contains("Office Chair") } }
        // Each value is read at its caption's index plus one, and the whole list is the failure
        // message. Forecast 32 is 30 on hand plus 10 coming in minus the 5 and 3 going out.
        val shown = ShownText.of(activity)
        // The seeded Office Chair has 30 units in internal locations.
        assertEquals(shown.toString(), "30.0 Units", shown[shown.indexOf("Product on hand") + 1])
        // and 10 coming in on WH/IN/00001, 5 and 3 going out on WH/OUT/00001 and WH/OUT/00003
        assertEquals(shown.toString(), "32.0 Units", shown[shown.indexOf("Product forecasted") + 1])
    }

    /** Table's quant in WH/Stock, "Relocate" to Shelf 1 picked in the dialog: the stand-in holds the 3 units there. */
    @Test
    fun quantIsRelocatedToAnotherShelf() {
        val activity = scanned("601647855673")
        row(activity, R.id.btn_relocate).performClick()
        // Waits until the relocate dialog is resumed, so its binding is ready.
        val dialog = shown<RelocateDialogFragment>(activity)
        dialog.binding.toLocation.performClick()
        // The location picker opens over the relocate dialog, and the row is chosen by its shown
        // name.
        pick(shown<ModelPickerDialogFragment>(activity), "WH/Stock/Shelf 1")
        // The chosen location must show in the field before relocating.
        await("the location") { text(dialog.binding.toLocation).contains("Shelf 1") }
        dialog.binding.btnRelocate.performClick()

        // Product 7 must hold 3.0 at location 15 and have no quant left at location 11.
        await("the relocated quant") { quantity(7, 15) == 3.0 }
        assertEquals(null, quantity(7, 11))
    }

    /** "Replenish" on Shelf 1: an internal transfer of Desk Combination from Shelf 2 (removal priority 5 over 1), confirmed. */
    @Test
    fun locationIsReplenishedFromTheNextShelf() {
        val activity = scanned("WH-STOCK-SHELF-1")
        row(activity, R.id.btn_replenish).performClick()
        // Replenish on a location replaces the content area with InternalTransferFragment instead
        // of opening a dialog.
        await("the internal transfer") { activity.supportFragmentManager.findFragmentById(R.id.id_content) is InternalTransferFragment }
        await("the product and its stock on Shelf 2") {
            text(activity.window.decorView).let { it.contains("[FURN_7800] Desk Combination") && it.contains("5 / 5") }
        }
        // Clear and then the 5 key enter a quantity of 5 on the screen's keypad.
        activity.findViewById<View>(R.id.btn_clear)!!.performClick()
        activity.findViewById<View>(R.id.pad_5)!!.performClick()
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()

        // Product 2 at location 15 must reach 17.
        await("the replenished shelf") { quantity(2, 15) == 17.0 }
        // single requires exactly one done picking, the transfer just confirmed.
        val picking = records("stock.picking", listOf(listOf("state", "=", "done")), listOf("location_id", "location_dest_id")).single()
        // The picking runs from location 16 to 15, and with all 5 units taken no quant of product
        // 2 remains at 16.
        assertEquals(listOf(16.0, 15.0), listOf((picking["location_id"] as List<*>)[0], (picking["location_dest_id"] as List<*>)[0]))
        assertEquals(null, quantity(2, 16))
    }

    /** "Replenish" on Table Leg, 10 units: its Buy route makes a request for quotation to its vendor. */
    @Test
    fun productIsReplenishedByItsRoute() {
        val activity = scanned("601647855635")
        row(activity, R.id.btn_replenish).performClick()
        // requireView is the dialog's content, where its fields are found by id.
        val dialog = shown<ReplenishDialogFragment>(activity).requireView()
        // The product field must have its defaults before the quantity is typed over.
        await("the product's defaults") { text(dialog.findViewById(R.id.productTextView)).contains("Table Leg") }
        dialog.findViewById<EditText>(R.id.qtyTextView).setText("10")
        dialog.findViewById<View>(R.id.btn_replenish).performClick()

        // Waits for any matching order, and the next read then requires exactly one.
        await("the request for quotation") { records("purchase.order", listOf(listOf("origin", "=", "Manual Replenishment")), listOf("id")).isNotEmpty() }
        val order = records("purchase.order", listOf(listOf("origin", "=", "Manual Replenishment")), listOf("partner_id", "order_line")).single()
        assertEquals("Wood Corner", (order["partner_id"] as List<*>)[1])
        val line = records("purchase.order.line", listOf(listOf("id", "in", order["order_line"]!!)), listOf("product_id", "product_qty")).single()
        // Product 5 is ordered in the quantity typed, 10.
        assertEquals(listOf(5.0, 10.0), listOf((line["product_id"] as List<*>)[0], line["product_qty"]))
    }

    /** "Replenish" on Table Leg, then Cancel while it is sent: the request for quotation is made and told of. */
    @Test
    fun replenishmentCancelledWhileSentIsToldOf() {
        val activity = scanned("601647855635")
        row(activity, R.id.btn_replenish).performClick()
        val dialog = shown<ReplenishDialogFragment>(activity).requireView()
        await("the product's defaults") { text(dialog.findViewById(R.id.productTextView)).contains("Table Leg") }
        dialog.findViewById<EditText>(R.id.qtyTextView).setText("10")
        dialog.findViewById<View>(R.id.btn_replenish).performClick()
        // Cancel is tapped right after sending, while the request may still be in flight.
        dialog.findViewById<View>(R.id.btn_cancel).performClick()

        // The created message still shows, naming the product by its reference and name.
        await("the replenishment's message") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.replenish_created, "[FURN_2333] Table Leg") }
        // Exactly one order exists, so cancelling neither dropped nor repeated the request.
        assertEquals(1, records("purchase.order", listOf(listOf("origin", "=", "Manual Replenishment")), listOf("id")).size)
    }

    /** Table's image removed and saved while the server cannot be reached: the dialog stays open to save again and tells of the failure. */
    @Test
    fun productImageStaysWhenItsSaveFails() {
        val activity = scanned("601647855673")
        row(activity, R.id.product_image).performClick()
        val dialog = shown<ProductImageDialogFragment>(activity)
        // Stopped after the dialog opened, so the save's request cannot reach the server.
        odoo.stop()
        dialog.requireView().findViewById<View>(R.id.btn_delete).performClick()
        dialog.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Read right after save, when the latest dialog is the save's progress dialog, and its
        // closing marks the end of the attempt.
        val progress = ShadowDialog.getLatestDialog()

        await("the failure") { !progress.isShowing && ShadowToast.getTextOfLatestToast() == activity.getString(R.string.network_request_failed) }
        // The image dialog stays open so the save can be tried again.
        assertTrue(dialog.dialog!!.isShowing)
    }

    /** "Lot details" of serial SN-0003, an expiration date picked and applied: the stand-in's lot holds it. */
    @Test
    fun lotExpirationDateIsSetFromItsDetails() {
        val activity = scanned("SN-0003")
        row(activity, R.id.iv_details).performClick()
        // Lot details replace the content area with InfoQuantFragment.
        await("the lot details") { activity.supportFragmentManager.findFragmentById(R.id.id_content) is InfoQuantFragment }
        val details = activity.supportFragmentManager.findFragmentById(R.id.id_content)!!.requireView()
        details.findViewById<View>(R.id.text_expiration_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Thirty days from today in UTC, with the month passed to DatePickerDialog counted from 0.
        val day = LocalDate.now(ZoneOffset.UTC).plusDays(30)
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The field shows the picked day with the time 23:59:59.
        await("the picked date") { text(details.findViewById(R.id.text_expiration_date)).contains("23:59:59") }
        shadowOf(activity).clickMenuItem(R.id.id_menu_apply)

        await("the lot's expiration date") {
            // LocalDate prints as yyyy-MM-dd, so the stored value must be that day followed by
            // 23:59:59.
            records("stock.lot", listOf(listOf("id", "=", 5)), listOf("expiration_date")).single()["expiration_date"] == "$day 23:59:59"
        }
    }

    /** "Set barcode" on Table: the stand-in's variant takes it, so a scan of the new barcode finds Table. */
    @Test
    fun setBarcodeIsFoundByAScan() {
        row(scanned("601647855673"), R.id.btn_set_barcode).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The barcode dialog's EditText is reached by walking its view tree, since no id is used
        // for it.
        editText(dialog.window!!.decorView)!!.setText("601647855697")
        // button1 is an AlertDialog's positive button.
        dialog.findViewById<View>(android.R.id.button1).performClick()
        await("the variant's barcode") {
            records("product.product", listOf(listOf("id", "=", 7)), listOf("barcode")).single()["barcode"] == "601647855697"
        }

        // A new Quick info screen that scans the new barcode must find the same product.
        val activity = scanned("601647855697")
        await("the product") { ShownText.of(activity).contains("[FURN_9666] Table") }
    }

    /** Table Top's details, another category picked and applied: the stand-in's product keeps it, and its Buy route. */
    @Test
    fun productCategoryIsKeptFromItsDetails() {
        val details = details(scanned("601647855666"))
        details.findViewById<View>(R.id.product_category_layout).performClick()
        // The category choices open in a popup window of menu items, read from the application's
        // latest popup.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // The position of the entry whose title matches, and first fails if none does.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == "All / Saleable / Office Furniture" }
        // Passes the row's own view, as a real tap would.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        shadowOf(details.context as Activity).clickMenuItem(R.id.id_menu_apply)

        await("the product's category") {
            // categ_id comes back as [id, name], with the id as a double from JSON.
            records("product.product", listOf(listOf("id", "=", 6)), listOf("categ_id")).single()["categ_id"] == listOf(3.0, "All / Saleable / Office Furniture")
        }
        // route_ids is still [1], so saving the category did not drop the product's route.
        assertEquals(listOf(1.0), records("product.product", listOf(listOf("id", "=", 6)), listOf("route_ids")).single()["route_ids"])
    }

    /** Table Top renamed in its details and applied: back on Quick info, the product is read again with its new name. */
    @Test
    fun appliedDetailsAreReadAgain() {
        val activity = scanned("601647855666")
        details(activity).findViewById<View>(R.id.content_product_name).findViewById<EditText>(R.id.editable_text).setText("Table Top Oak")
        shadowOf(activity).clickMenuItem(R.id.id_menu_apply)

        // Applying leaves the details fragment for the Quick info list.
        await("Quick info again") { activity.supportFragmentManager.findFragmentById(R.id.id_content) !is InfoQuantFragment }
        // The row title carries the new name only once the product has been read again.
        await("the new name") { text(row(activity, R.id.product_title)) == "[FURN_8522] Table Top Oak" }
    }

    /** Table Top renamed, its internal reference typed over and back, and applied: the stand-in's product takes the name. */
    @Test
    fun renameIsSavedAfterAnotherFieldIsTypedBack() {
        val details = details(scanned("601647855666"))
        details.findViewById<View>(R.id.content_product_name).findViewById<EditText>(R.id.editable_text).setText("Table Top Oak")
        val reference = details.findViewById<View>(R.id.content_internal_reference).findViewById<EditText>(R.id.editable_text)
        val typed = reference.text.toString()
        // Typed over and then restored, so this field ends unchanged while the rename must still
        // be sent.
        reference.setText("FURN")
        reference.setText(typed)
        shadowOf(details.context as Activity).clickMenuItem(R.id.id_menu_apply)

        await("the product's name") { records("product.product", listOf(listOf("id", "=", 6)), listOf("name")).single()["name"] == "Table Top Oak" }
    }

    /** Opens Quick info, as its home tile does, and scans the code as a wedge scanner types it. */
    private fun scanned(code: String): FragmentActivity {
        // Scan mode and the device-like setup are applied before the screen is built, so the typed
        // code is handled as a scan.
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        scan(activity, code)
        return activity
    }

    /** The product's details, opened from its row, once they have loaded. */
    private fun details(activity: FragmentActivity): View {
        // The details open in the content area as InfoQuantFragment.
        row(activity, R.id.iv_product_details).performClick()
        await("the product details") { activity.supportFragmentManager.findFragmentById(R.id.id_content) is InfoQuantFragment }
        // Read once the details are shown, when the latest dialog is their loading progress, and
        // its closing marks the routes and categories as loaded.
        val progress = ShadowDialog.getLatestDialog()
        await("the routes and categories") { !progress.isShowing }
        return activity.supportFragmentManager.findFragmentById(R.id.id_content)!!.requireView()
    }

    /** The shown view of the id in the list's first row that has one, scrolled to. */
    private fun row(activity: FragmentActivity, id: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        var found: View? = null
        // Tries each position in turn, and found keeps the view from the first position that
        // matches.
        await("a row with ${activity.resources.getResourceEntryName(id)}") {
            (0 until (list.adapter?.itemCount ?: 0)).any { position ->
                list.scrollToPosition(position)
                // Measures and lays out the list at 1000 by 2000 after each scroll, so the row
                // scrolled to has a bound holder to search.
                list.measure(0, 0); list.layout(0, 0, 1000, 2000)
                // Only a shown view counts, so rows where this action is hidden are skipped.
                found = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<View>(id)?.takeIf { it.isShown }
                found != null
            }
        }
        return found!!
    }

    /**
     * reified T lets the fragment list be filtered by the dialog's class. Only a resumed one is
     * returned, so a dialog that is still starting is not used.
     */
    private inline fun <reified T : DialogFragment> shown(activity: FragmentActivity): T {
        var found: T? = null
        await("the ${T::class.simpleName}") {
            found = activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isResumed }
            found != null
        }
        return found!!
    }

    /** Taps the picker's row that shows the name. */
    private fun pick(picker: DialogFragment, name: String) {
        // The picker's rows are read from its own RecyclerView.
        val list = picker.requireView().findViewById<RecyclerView>(R.id.list)
        await("$name in the picker") {
            // Laid out on every poll so that rows arriving from a load become children that can be
            // read.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).any { text(list.getChildAt(it)).contains(name) }
        }
        (0 until list.childCount).map { list.getChildAt(it) }.first { text(it).contains(name) }.performClick()
    }

    /**
     * Depth-first, returning the first EditText in layout order, or null when there is none.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * null when the product has no quant at that location, or more than one.
     */
    private fun quantity(product: Int, location: Int) =
        records("stock.quant", listOf(listOf("product_id", "=", product), listOf("location_id", "=", location)), listOf("quantity"))
            .singleOrNull()?.get("quantity")
}
