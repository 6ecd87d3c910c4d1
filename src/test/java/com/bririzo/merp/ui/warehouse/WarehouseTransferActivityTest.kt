package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** A seeded receipt processed line by line with a keyboard-wedge scanner, then validated. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class WarehouseTransferActivityTest {
    private lateinit var odoo: OdooStandIn
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun logIn() {
        odoo = OdooLogin.logIn()
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        // the scan sounds play, as on a device (Robolectric's player knows no media by itself)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
    }

    @After
    fun stop() {
        // closed as a device closes them: the details screen's shared view model goes with it
        screens.forEach { it.close() }
        odoo.stop()
    }

    /** The receipt opened with "start transfer": its details screen and the line screen it starts. */
    private fun openReceipt(): Pair<ActivityController<StockPickingDetailsActivity>, Activity> {
        val type: StockPickingType = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(1L))) }.first()
        val picking: StockPicking = load { StockPickingDetailsRepositoryImpl().loadPicking(ErpId(1L)) }
        val details = Robolectric.buildActivity(
            StockPickingDetailsActivity::class.java,
            StockPickingDetailsActivity.newInstance(RuntimeEnvironment.getApplication(), type, picking, startTransfer = true)
        ).setup()
        val lineIntent = details.get().started(TRANSFER)
        details.pause().stop()
        val transfer = Robolectric.buildActivity(TRANSFER, lineIntent).setup()
        screens += listOf(transfer, details)
        return details to transfer.get()
    }

    @Test
    fun receiptIsProcessedByScanningAndValidated() {
        val (details, transfer) = openReceipt()
        transfer.processLine("601647855611", 10)
        // the second product is lot-tracked: a new lot is scanned with it
        transfer.processLine("601647855642", 6, "LOT-0042")
        await("the transfer screen closed") { transfer.isFinishing.takeIf { it } }
        details.restart().resume()
        shadowOf(details.get()).receiveResult(transfer.intent, shadowOf(transfer).resultCode, shadowOf(transfer).resultIntent)

        await("the receipt validated") {
            (rpc("stock.picking", "read", listOf(1), listOf("state")) as List<*>).first().takeIf { (it as Map<*, *>)["state"] == "done" }
        }
        val lines = rpc("stock.move.line", "search_read",
            kwargs = mapOf("domain" to listOf(listOf("picking_id", "=", 1)), "fields" to listOf("product_id", "quantity", "lot_id", "location_dest_id"))) as List<*>
        assertEquals(
            listOf("[FURN_7777] Office Chair 10.0 false WH/Stock", "[FURN_5555] Cable Management Box 6.0 LOT-0042 WH/Stock"),
            lines.map { it as Map<*, *>; "${name(it["product_id"])} ${it["quantity"]} ${name(it["lot_id"])} ${name(it["location_dest_id"])}" }
        )
    }

    /** Tracked lines: a delivery opened from its row, a product with a pending quality check and a serial-tracked one. */
    @Test
    fun deliveryWithSerialsIsProcessedFromItsRowAndValidated() {
        val list = openTransferRow(2L, "WH/OUT/00001")
        val transfer = Robolectric.buildActivity(TRANSFER, list.get().started(TRANSFER)).setup()
        screens += listOf(transfer, list)
        transfer.get().pickLine("WH-STOCK-SHELF-1", "WH/Stock/Shelf 1", *Array(5) { "601647855611" })
        transfer.get().passQualityCheck()
        transfer.get().pickLine("WH-STOCK-SHELF-2", "WH/Stock/Shelf 2", "SN-0001", "SN-0002")
        // the last line applied, the delivery's details screen opens, validates it and closes with the news
        val details = Robolectric.buildActivity(StockPickingDetailsActivity::class.java,
            transfer.get().started(StockPickingDetailsActivity::class.java)).setup()
        screens += details

        await("the delivery validated") { odoo.records("stock.picking").first { it["id"] == 2L }.takeIf { it["state"] == "done" } }
        await("the details closed") { details.get().isFinishing.takeIf { it } }
        await("the validation's toast") { ShadowToast.showedToast("Transfer WH/OUT/00001 has been validated").takeIf { it } }
        val lines = odoo.records("stock.move.line").filter { name(it["picking_id"]) == "WH/OUT/00001" }
        assertEquals(listOf("[FURN_7777] Office Chair 5.0 false true", "[FURN_8900] Drawer Black 1.0 SN-0001 true",
            "[FURN_8900] Drawer Black 1.0 SN-0002 true"),
            lines.map { "${name(it["product_id"])} ${it["quantity"]} ${name(it["lot_id"])} ${it["picked"]}" })
        // the chairs left Shelf 1 with their reservation, the two serials' quants are gone
        val quants = odoo.records("stock.quant").filter { name(it["product_id"]).toString().let { p -> "Chair" in p || "Drawer" in p } }
        assertEquals(listOf("WH/Stock/Shelf 1 false 25.0 3.0", "WH/Stock/Shelf 2 SN-0003 1.0 0.0"),
            quants.map { "${name(it["location_id"])} ${name(it["lot_id"])} ${it["quantity"]} ${it["reserved_quantity"]}" })
    }

    /** The delivery's chair line counted in Dozens, chosen from the line screen's "Unit of measure" menu. */
    @Test
    fun deliveryLineIsCountedInDozens() {
        val line = deliveryLineCountedIn("Dozens")
        // the 5 reserved chairs shown in Dozens, through the unit's factor_inv
        await("the line in Dozens") { line.window.decorView.withText("0.41667 Dozens") }
        // one Dozen is 12 chairs, more than the 5 reserved
        line.scan("601647855611")
        await("the over-quantity message") { line.window.decorView.withText(line.getString(R.string.warning_quantity_too_large, "5")) }
    }

    /** From 18.2 on, the menu offers the product's own units: the chair line counted in its "Pack of 6". */
    @Test
    fun deliveryLineIsCountedInThePacksOfTheProduct() {
        odoo.stop()
        odoo = OdooLogin.logIn(version = "saas~18.2")
        val line = deliveryLineCountedIn("Pack of 6")
        // the 5 reserved chairs shown in packs, through the unit's relative factor
        await("the line in packs") { line.window.decorView.withText("0.83333 Pack of 6") }
    }

    /** WH/OUT's chair line, its shelf scanned, then the unit picked from the line screen's "Unit of measure" menu. */
    private fun deliveryLineCountedIn(unit: String): FragmentActivity {
        val list = openTransferRow(2L, "WH/OUT/00001")
        val transfer = Robolectric.buildActivity(TRANSFER, list.get().started(TRANSFER)).setup()
        screens += listOf(transfer, list)
        val line = transfer.get() as FragmentActivity
        val source = line.requireViewById<View>(R.id.btn_source).requireViewById<TextView>(R.id.item_name)
        await("the next line") { true.takeIf { source.text == line.getString(R.string.waiting_for_scanning) } }
        line.scan("WH-STOCK-SHELF-1")
        await("the source") { true.takeIf { source.text == "WH/Stock/Shelf 1" } }
        shadowOf(line).clickMenuItem(R.id.menu_unit_of_measure)
        val picker = await("the units") { line.supportFragmentManager.fragments.filterIsInstance<ModelPickerDialogFragment>().firstOrNull { it.isResumed } }
        await("$unit in the picker") {
            picker.requireView().findViewById<RecyclerView>(R.id.list).children().firstOrNull { it.withText(unit) != null }
        }.performClick()
        return line
    }

    @Test
    fun productNotInTheReceiptIsRefused() {
        val (_, transfer) = openReceipt()
        transfer.scan("601647855659")
        val refusal = transfer.getString(R.string.snack_no_such_product_in_transfer)
        await("the refusal") { transfer.window.decorView.withText(refusal) }
        val product = transfer.requireViewById<View>(R.id.btn_product).requireViewById<TextView>(R.id.item_name)
        assertEquals(transfer.getString(R.string.waiting_for_scanning), product.text)
        assertEquals("0", transfer.requireViewById<TextView>(R.id.items_count).text)
        val lines = rpc("stock.move.line", "search_read",
            kwargs = mapOf("domain" to listOf(listOf("picking_id", "=", 1)), "fields" to listOf("product_id", "picked"))) as List<*>
        assertEquals(listOf("[FURN_7777] Office Chair false", "[FURN_5555] Cable Management Box false"),
            lines.map { it as Map<*, *>; "${name(it["product_id"])} ${it["picked"]}" })
    }
}

/** The view under this one that shows [text], if any. */
private fun View.withText(text: String): View? =
    if ((this as? TextView)?.text?.toString() == text) this
    else (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).withText(text) } }

/** The name of a many2one value [id, name], or false. */
private fun name(value: Any?) = (value as? List<*>)?.get(1) ?: value

@Suppress("UNCHECKED_CAST")
private val TRANSFER = Class.forName("com.bririzo.merp.ui.warehouse.WarehouseTransferActivity") as Class<Activity>



/** Scans the product [barcode] (and its new [lot]) up to [qty], then the destination WH/Stock, and applies the line. */
private fun Activity.processLine(barcode: String, qty: Int, lot: String? = null) {
    val scanner = (this as FragmentActivity).supportFragmentManager.findFragmentById(R.id.id_content) as BaseScannerFragment
    val count = requireViewById<TextView>(R.id.items_count)
    for (n in 1..qty) {
        scan(barcode)
        await("$n scanned") { count.text.takeIf { it == "$n" } }
        if (n == 1 && lot != null) {
            scan(lot)
            await("the lot") { requireViewById<TextView>(R.id.item_name_lot).text.takeIf { it == lot } }
        }
    }
    scan("WH-STOCK")
    await("the destination searched") { true.takeIf { !scanner.isSearchInFlight } }
    requireViewById<View>(R.id.btn_confirm).performClick()
}
