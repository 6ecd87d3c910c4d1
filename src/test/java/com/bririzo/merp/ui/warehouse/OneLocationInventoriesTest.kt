package com.bririzo.merp.ui.warehouse

import android.app.ProgressDialog
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.await
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.call
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.records
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.scan
import com.bririzo.merp.ui.warehouse.InventoryScreensSupport.text
import com.bririzo.merp.ui.warehouse.util.MenuItemsUtil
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.FutureTask
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class OneLocationInventoriesTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        InventoryScreensSupport.asOnADevice()
        odoo = OdooLogin.logIn(version = "14.0")
    }

    @After
    fun stop() = odoo.stop()

    /**
     * Below 15: a new inventory of WH/Stock/Shelf 1 from the list's create button, Office Chair
     * scanned twice and Desk Combination once (counting from zero, as the app's settings have it),
     * validated: the shelf's quants hold 2, 1 and, for the uncounted Cable Management Box, 0, and
     * the inventory is done.
     */
    @Test
    fun countedShelfIsValidated() {
        val app = RuntimeEnvironment.getApplication()
        val creation = newInventory()
        scan(creation, "WH-STOCK-SHELF-1")
        creation.findViewById<Button>(R.id.save_button)!!.performClick()

        val details = Robolectric.buildActivity(OneLocationInventoryDetailsActivity::class.java,
            OdooLogin.awaitStarted(OneLocationInventoryDetailsActivity::class.java)).setup().get()
        val lines = details.findViewById<RecyclerView>(R.id.list)!!
        await("the shelf's three lines") { lines.adapter?.itemCount == 3 }
        scan(details, "601647855611")
        scan(details, "601647855611")
        scan(details, "601647855628")

        shadowOf(details).clickMenuItem(R.id.id_menu_validate_inventory)
        await("the confirmation") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("the validation") { inventory()["state"] == "done" }
        // The list screen behind may toast its own (empty) reload at any moment, so the validation's toast is looked for among all.
        await("the validation's toast") { ShadowToast.showedToast(app.getString(R.string.inventory_has_been_validated, inventory()["name"])) }
        val quants = records("stock.quant", listOf(listOf("location_id", "=", 15)), listOf("product_id", "quantity"))
            .associate { (it["product_id"] as List<*>)[1] to it["quantity"] }
        assertEquals(mapOf("[FURN_7777] Office Chair" to 2.0, "[FURN_7800] Desk Combination" to 1.0,
            "[FURN_5555] Cable Management Box" to 0.0), quants)
    }

    /**
     * Below 15: WH/Stock/Shelf 1 scanned on the inventories list makes an inventory of it; back on the list it
     * is listed in progress, and its row menu's Validate validates it: counted from zero, as the app's settings have
     * it, the shelf's three quants are emptied, a move of the inventory each.
     */
    @Test
    fun scannedInventoryIsValidatedFromItsRow() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(OneLocationInventoriesActivity::class.java,
            MenuItemsUtil.getIntentByMenu(MenuItemsUtil.MenuItems.INVENTORY_ADJUSTMENTS, app)).setup()
        scan(screen.get(), "WH-STOCK-SHELF-1")
        confirm()
        OdooLogin.awaitStarted(OneLocationInventoryDetailsActivity::class.java)
        screen.pause().stop().restart().resume()

        val rows = screen.get().findViewById<RecyclerView>(R.id.list)!!
        await("the inventory listed in progress") {
            rows.children().singleOrNull()?.let { text(it).contains(inventory()["name"] as String) && text(it).contains("In progress") } == true
        }
        rows.children().single().findViewById<View>(R.id.menu_button)!!.performClick()
        val list = generateSequence(listOf(shadowOf(app).latestPopupWindow.contentView)) { views ->
            views.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }.flatten().filterIsInstance<ListView>().first()
        val validate = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == R.id.validate }
        list.performItemClick(list.adapter.getView(validate, null, list), validate, validate.toLong())
        confirm()
        await("the validation") { inventory()["state"] == "done" }
        assertEquals(3, (records("stock.inventory", emptyList(), listOf("move_ids")).single()["move_ids"] as List<*>).size)
    }

    /** Below 15: in a new inventory, the chair's and then the shelf's delete tapped before the list redraws. */
    @Test
    fun productAndLocationAreDeletedOneAfterTheOther() {
        val creation = newInventory()
        scan(creation, "WH-STOCK-SHELF-1")
        scan(creation, "601647855611")
        val rows = creation.findViewById<RecyclerView>(R.id.recycler_view)!!
        await("the chair and its shelf") { rows.childCount == 4 && text(rows.getChildAt(1)).contains("Office Chair") && text(rows.getChildAt(3)).contains("Shelf 1") }
        val (chair, shelf) = listOf(rows.getChildAt(1), rows.getChildAt(3))
        chair.findViewById<View>(R.id.image_view_delete)!!.performClick()
        shelf.findViewById<View>(R.id.image_view_delete)!!.performClick()

        await("the emptied list") { rows.adapter?.itemCount == 0 && rows.childCount == 0 }
        assertEquals(View.VISIBLE, creation.findViewById<View>(R.id.scan_button)!!.visibility)
        assertEquals(false, creation.findViewById<Button>(R.id.save_button)!!.isEnabled)
    }

    /** Below 15: in a new inventory, the chair's delete tapped again while its row is being removed. */
    @Test
    fun secondTapOnARemovedRowIsIgnored() {
        val creation = newInventory()
        scan(creation, "WH-STOCK-SHELF-1")
        scan(creation, "601647855611")
        val rows = creation.findViewById<RecyclerView>(R.id.recycler_view)!!
        await("the chair and its shelf") { rows.childCount == 4 && text(rows.getChildAt(1)).contains("Office Chair") }
        val delete = rows.getChildAt(1).findViewById<View>(R.id.image_view_delete)!!
        delete.performClick()
        await("the chair's removal") { rows.adapter?.itemCount == 2 }
        delete.performClick()

        await("the shelf alone") { rows.childCount == 2 && text(rows.getChildAt(1)).contains("Shelf 1") }
    }

    /**
     * Below 13: in a new inventory, Office Chair picked by hand once nothing of it is in stock, and the server then out
     * of reach: the request of the default location fails, and its progress closes.
     */
    @Test
    fun defaultLocationProgressClosesWhenItsRequestFails() {
        odoo.stop()
        odoo = OdooLogin.logIn(version = "12.0")
        val quant = records("stock.quant", listOf(listOf("product_id", "=", 1)), listOf("id")).single()["id"]!!
        call("stock.quant", "write", listOf(listOf(quant), mapOf("quantity" to 0.0)))
        val creation = newInventory()
        creation.findViewById<View>(R.id.productManualInputButton)!!.performClick()
        await("the picker") { creation.supportFragmentManager.fragments.any { it is ModelPickerDialogFragment && it.isResumed } }
        val list = creation.supportFragmentManager.fragments.filterIsInstance<ModelPickerDialogFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.list)
        await("the chair in the picker") { list.children().any { text(it).contains("Office Chair") } }
        list.children().first { text(it).contains("Office Chair") }.performClick()
        // The lookup of the chair's quants is under way; what the app asks after it finds no server.
        ErpPreference.setServerUrl("http://127.0.0.1:1", creation)
        await("the failed request's toast") { ShadowToast.showedToast(creation.getString(R.string.network_request_failed)) }
        assertEquals(false, ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().last().isShowing)
    }

    /**
     * Below 13: the desk scanned on the list, and its new inventory left before the lookup of the desk's locations
     * answers: the answer is dropped, and no failure is shown on the list.
     */
    @Test
    fun newInventoryIsLeftBeforeItsLookupAnswers() {
        odoo.stop()
        odoo = OdooLogin.logIn(version = "12.0")
        val list = Robolectric.buildActivity(OneLocationInventoriesActivity::class.java,
            MenuItemsUtil.getIntentByMenu(MenuItemsUtil.MenuItems.INVENTORY_ADJUSTMENTS, RuntimeEnvironment.getApplication())).setup().get()
        scan(list, "601647855628")
        confirm()
        val intent = OdooLogin.awaitStarted(InventoryAdjustmentsCreationActivity::class.java)
        // The stand-in answers nothing while its lock is held here (it serves one request at a time under it).
        synchronized(odoo) {
            Robolectric.buildActivity(InventoryAdjustmentsCreationActivity::class.java, intent).setup().pause().stop().destroy()
        }
        // The answer has been handled once the app's HTTP calls, and then the parse of their answers, are done.
        await("the lookup's answer") { (ErpService.getInstance().asyncClient.threadPool as ThreadPoolExecutor).activeCount == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        FutureTask {}.also { ErpService.getInstance().backgroundExecutor.execute(it) }.get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, ShadowToast.showedToast(list.getString(R.string.network_request_failed)))
    }

    /** The list's create button: the new inventory screen. */
    private fun newInventory(): InventoryAdjustmentsCreationActivity {
        val list = Robolectric.buildActivity(OneLocationInventoriesActivity::class.java,
            MenuItemsUtil.getIntentByMenu(MenuItemsUtil.MenuItems.INVENTORY_ADJUSTMENTS, RuntimeEnvironment.getApplication())).setup().get()
        list.findViewById<View>(R.id.create_fab)!!.performClick()
        return Robolectric.buildActivity(InventoryAdjustmentsCreationActivity::class.java,
            shadowOf(list).nextStartedActivityForResult.intent).setup().get()
    }

    private fun confirm() {
        await("the confirmation") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun inventory() = records("stock.inventory", emptyList(), listOf("name", "state")).single()
}
