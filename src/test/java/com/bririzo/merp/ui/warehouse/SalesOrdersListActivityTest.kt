package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.model.OrderType
import com.bririzo.merp.ui.warehouse.util.MenuItemsUtil
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ShownText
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowDialog

/** Sales and purchase orders: the seeded order is listed, duplicated and edited; a new one gets a partner and scanned lines and is confirmed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class SalesOrdersListActivityTest {

    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        // The app's raw sounds play, as on a device (Robolectric's MediaPlayer knows no media by itself).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() {
        odoo.stop()
    }

    /** The seeded order's lines; a new order with Office Chair by the camera, then Desk Combination (no sales tax) as the wedge scanner types it: both lines, confirmed. */
    @Test
    fun newOrderWithScannedLinesIsConfirmed() {
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        val list = Robolectric.buildActivity(SalesOrdersListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrdersListActivity::class.java)
                .putExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE, OrderType.SALES)).setup().get()
        ShownText.waitFor("the seeded order", list) { ShownText.of(list).any { it.contains("S00001") } }
        // opened from its row: its two lines
        list.requireViewById<RecyclerView>(R.id.sale_orders_recycler_view).children().single { ShownText.of(it).contains("S00001") }.performClick()
        val seeded = Robolectric.buildActivity(SaleOrderLinesActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        ShownText.waitFor("the seeded order's lines", seeded) {
            seeded.findViewById<RecyclerView>(R.id.lots_recycler_view)?.children().orEmpty().flatMap { ShownText.of(it) }
                .containsAll(listOf("[FURN_7777] Office Chair", "[FURN_7800] Desk Combination"))
        }

        val lines = newOrderLines(list, "Azure Interior")
        shadowOf(lines).clickMenuItem(R.id.id_menu_scan)
        val camera = shadowOf(lines).nextStartedActivityForResult
        shadowOf(lines).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "601647855611"))
        ShownText.waitFor("the scanned line", lines) { ShownText.of(lines).any { it.contains("Office Chair") } }
        InventoryScreensSupport.scan(lines, "601647855628")
        ShownText.waitFor("the untaxed line", lines) { ShownText.of(lines).any { it.contains("Desk Combination") } }
        // at its sales price, no taxes shown
        val rows = lines.requireViewById<RecyclerView>(R.id.lots_recycler_view)
        val desk = rows.children().single { ShownText.of(it).any { t -> t.contains("Desk Combination") } }
        assertEquals(listOf("450 USD", View.GONE),
            listOf(desk.requireViewById<TextView>(R.id.unit_price_text_view).text.toString(), desk.requireViewById<View>(R.id.taxes_title).visibility))
        shadowOf(lines).clickMenuItem(R.id.id_menu_confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        ShownText.waitFor("the confirmed order", lines) { odoo.records("sale.order").any { it["state"] == "sale" } }
        val order = odoo.records("sale.order").single { it["state"] == "sale" }
        val sold = odoo.records("sale.order.line").filter { it["order_id"].toString().startsWith("[" + order["id"]) }
        assertEquals(4L, (order["partner_id"] as List<*>)[0])
        assertEquals(listOf("[FURN_7777] Office Chair 70.0", "[FURN_7800] Desk Combination 450.0"),
            sold.map { "${(it["product_id"] as List<*>)[1]} ${it["price_unit"]}" }.sorted())
    }

    /**
     * Purchase orders: from the home tile, the seeded order with its amounts and its taxed lines; a new order for Wood Corner with two
     * scanned products, its total, confirmed: its lines at cost and its receipt.
     */
    @Test
    fun newPurchaseOrderWithTwoProductsIsConfirmedWithItsReceipt() {
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(SalesOrdersListActivity::class.java,
            MenuItemsUtil.getIntentByMenu(MenuItemsUtil.MenuItems.CREATE_PO, app)).setup().get()
        ShownText.waitFor("the seeded order", list) { ShownText.of(list).any { it.contains("P00001") } }
        // 20 Table Leg at 5 USD and 5 Table Top at 80 USD, with their 15% purchase tax
        val seeded = list.requireViewById<RecyclerView>(R.id.sale_orders_recycler_view).children().single { ShownText.of(it).contains("P00001") }
        assertEquals(listOf("575 USD", "500 USD"), listOf(R.id.total_text_view, R.id.untaxed_amount_text_view)
            .map { seeded.requireViewById<TextView>(it).text.toString() })
        // opened from its row: both lines, each with its tax
        seeded.performClick()
        val opened = Robolectric.buildActivity(SaleOrderLinesActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        ShownText.waitFor("the seeded order's taxed lines", opened) {
            opened.findViewById<RecyclerView>(R.id.lots_recycler_view)?.children().orEmpty().map { ShownText.of(it) }
                .filter { it.contains("15%") }.flatten().containsAll(listOf("[FURN_2333] Table Leg", "[FURN_8522] Table Top"))
        }

        val lines = newOrderLines(list, "Wood Corner")
        for ((barcode, name) in listOf("601647855635" to "Table Leg", "601647855666" to "Table Top")) {
            shadowOf(lines).clickMenuItem(R.id.id_menu_scan)
            val camera = shadowOf(lines).nextStartedActivityForResult
            shadowOf(lines).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", barcode))
            ShownText.waitFor("the $name line", lines) { ShownText.of(lines).any { it.contains(name) } }
        }
        // the sum of the lines shown (5 USD and 80 USD), which the app keeps and saves without taxes
        val total = lines.requireViewById<TextView>(R.id.total_value)
        ShownText.waitFor("the order's total", lines) { total.text.toString() == "85 USD" }
        shadowOf(lines).clickMenuItem(R.id.id_menu_confirm)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        ShownText.waitFor("the confirmed order", lines) { odoo.records("purchase.order").any { it["state"] == "purchase" } }
        val order = odoo.records("purchase.order").single { it["state"] == "purchase" }
        assertEquals(5L, (order["partner_id"] as List<*>)[0])
        val bought = odoo.records("purchase.order.line").filter { it["order_id"].toString().startsWith("[" + order["id"]) }
        assertEquals(listOf("[FURN_2333] Table Leg 5.0", "[FURN_8522] Table Top 80.0"),
            bought.map { "${(it["product_id"] as List<*>)[1]} ${it["price_unit"]}" }.sorted())
        val receipt = odoo.records("stock.picking").single { it["origin"] == order["name"] }
        assertEquals(listOf(1L, 5L), listOf((receipt["picking_type_id"] as List<*>)[0], (receipt["partner_id"] as List<*>)[0]))
    }

    /** Duplicate from S00001's row menu: a new draft order with S00001's lines, listed beside it. */
    @Test
    fun orderIsDuplicatedFromItsRowMenu() {
        val list = salesOrders()
        rowMenu(list, "S00001", "Duplicate")

        val rows = list.requireViewById<RecyclerView>(R.id.sale_orders_recycler_view)
        ShownText.waitFor("the copy listed first", list) { ShownText.of(list).contains("S00002") && rows.adapter?.itemCount == 2 }
        val copy = odoo.records("sale.order").single { it["name"] == "S00002" }
        assertEquals(listOf("draft", 4L, 611.0), listOf(copy["state"], (copy["partner_id"] as List<*>)[0], copy["amount_total"]))
        assertEquals(listOf("[FURN_7777] Office Chair 2.0", "[FURN_7800] Desk Combination 1.0"),
            odoo.records("sale.order.line").filter { (it["order_id"] as List<*>)[0] == copy["id"] }
                .map { "${(it["product_id"] as List<*>)[1]} ${it["product_uom_qty"]}" }.sorted())
    }

    /** The order's info screen from its row menu (Edit): a payment term and a tag chosen, applied, written and shown again. */
    @Test
    fun paymentTermAndTagEditedOnTheInfoScreen() {
        val list = salesOrders()
        val edit = editFromRowMenu(list)
        edit.info.requireViewById<View>(R.id.payment_terms_container).performClick()
        ShownText.waitFor("the payment terms", edit.info) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val terms = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val term = (0 until terms.adapter.count).first { terms.adapter.getItem(it) == "30 Days" }
        terms.performItemClick(terms.adapter.getView(term, null, terms), term, term.toLong())
        edit.info.requireViewById<View>(R.id.tags_container).performClick()
        ShownText.idle()
        val picker = edit.info.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        val tags = picker.requireView().requireViewById<RecyclerView>(R.id.recycler_view)
        ShownText.waitFor("the tags", edit.info) { tags.children().size == 2 }
        tags.children().single { ShownText.of(it).contains("Services") }.performClick()
        picker.requireView().requireViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(1, 0)
        shadowOf(edit.info).clickMenuItem(R.id.id_menu_apply)
        val rows = list.requireViewById<RecyclerView>(R.id.sale_orders_recycler_view)
        val before = rows.adapter
        shadowOf(list).receiveResult(edit.request, shadowOf(edit.info).resultCode, shadowOf(edit.info).resultIntent)

        // written, then read back into the list's rows
        ShownText.waitFor("the edited order", list) { rows.adapter !== before }
        assertEquals(listOf(2L), odoo.records("sale.order").single()["tag_ids"])
        assertEquals(listOf(2L, "30 Days"), odoo.records("sale.order").single()["payment_term_id"])
        val again = editFromRowMenu(list).info
        ShownText.waitFor("the edits shown again", again) { ShownText.of(again).containsAll(listOf("30 Days", "Services")) }
    }

    /** A new order's details opened from the creation screen's menu, the screen recreated, a customer reference typed and applied: the creation screen holds it. */
    @Test
    fun orderDetailsAppliedAfterRecreationReachTheCreationScreen() {
        val controller = Robolectric.buildActivity(SalesOrderCreationActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderCreationActivity::class.java)
                .putExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE, OrderType.SALES)).setup()
        // the creation screen's "Edit sale order" entry (its MENU_DELIVERY)
        shadowOf(controller.get()).clickMenuItem(25)
        ShownText.idle()
        val creation = controller.recreate().get()
        creation.requireViewById<TextView>(R.id.text_view_customer_reference).text = "REF-1"
        shadowOf(creation).clickMenuItem(R.id.id_menu_apply)
        ShownText.idle()

        // back on the creation screen, whose details show the reference again
        assertEquals(false, creation.isFinishing)
        shadowOf(creation).clickMenuItem(25)
        ShownText.idle()
        assertEquals("REF-1", creation.requireViewById<TextView>(R.id.text_view_customer_reference).text.toString())
    }

    /** The state filter chosen twice in a row: the earlier filter's late answer (S00001) is not listed under Sales orders. */
    @Test
    fun lateAnswerOfAnEarlierFilterIsNotListed() {
        val list = salesOrders()
        stateFilter(list, R.string.quotations)
        stateFilter(list, R.string.sale_orders)

        ShownText.waitFor("the empty list", list) { list.requireViewById<View>(R.id.header_view).visibility == View.VISIBLE }
        assertEquals(listOf(list.getString(R.string.empty_list_message_for_so), View.GONE),
            listOf(list.requireViewById<TextView>(R.id.message_tv).text.toString(),
                list.requireViewById<View>(R.id.sale_orders_recycler_view).visibility))
    }

    /** Taps an entry of the state filter's menu (androidx's PopupMenu, in its window), without waiting for the list. */
    private fun stateFilter(list: Activity, entry: Int) {
        list.requireViewById<View>(R.id.textViewState).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val menu = generateSequence(listOf(popup)) { views -> views.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }
            .flatten().filterIsInstance<ListView>().first()
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).title == list.getString(entry) }
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
    }

    private fun salesOrders(): SalesOrdersListActivity {
        val list = Robolectric.buildActivity(SalesOrdersListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrdersListActivity::class.java)
                .putExtra(SalesOrdersListActivity.EXTRA_ORDER_TYPE, OrderType.SALES)).setup().get()
        ShownText.waitFor("the seeded order", list) { ShownText.of(list).any { it.contains("S00001") } }
        return list
    }

    /** Taps an entry of the order row's menu (androidx's PopupMenu, in its window). */
    private fun rowMenu(list: Activity, order: String, entry: String) {
        list.requireViewById<RecyclerView>(R.id.sale_orders_recycler_view).children().single { ShownText.of(it).contains(order) }
            .requireViewById<View>(R.id.popup_anchor).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val menu = generateSequence(listOf(popup)) { views -> views.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }
            .flatten().filterIsInstance<ListView>().first()
        val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).title == entry }
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
    }

    private class Edit(val request: Intent, val info: SaleOrderInfoActivity)

    /** S00001's row menu, Edit: the info screen the list starts for its result. */
    private fun editFromRowMenu(list: Activity): Edit {
        rowMenu(list, "S00001", "Edit")
        val request = shadowOf(list).nextStartedActivityForResult.intent
        return Edit(request, Robolectric.buildActivity(SaleOrderInfoActivity::class.java, request).setup().get())
    }

    /** The list's + button, the partner picked by hand on the creation screen: the draft order's lines screen, loaded. */
    private fun newOrderLines(list: Activity, partner: String): SaleOrderLinesActivity {
        list.requireViewById<View>(R.id.create_order_fab).performClick()
        val creation = Robolectric.buildActivity(SalesOrderCreationActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        creation.requireViewById<View>(R.id.customer_manual_input_button).performClick()
        ShownText.idle()
        val picker = creation.supportFragmentManager.findFragmentByTag("Dialog") as DialogFragment
        val partners = picker.requireView().requireViewById<ListView>(R.id.list)
        ShownText.waitFor("the partners", creation) { partners.adapter.count > 1 }
        val chosen = (0 until partners.adapter.count).first { partners.adapter.getItem(it).toString().contains(partner) }
        partners.performItemClick(null, chosen, chosen.toLong())

        var started: Intent? = null
        ShownText.waitFor("the draft order's lines screen", creation) { shadowOf(creation).nextStartedActivity?.also { started = it } != null }
        val lines = Robolectric.buildActivity(SaleOrderLinesActivity::class.java, started).setup().get()
        ShownText.waitFor("the order", lines) { lines.supportFragmentManager.findFragmentById(R.id.id_content)?.view != null }
        return lines
    }
}
