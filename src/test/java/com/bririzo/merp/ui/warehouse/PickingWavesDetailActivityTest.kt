/*
 * Drives the existing BATCH/00001 through the batch details screen against the OdooStandIn server
 * in three tests. The first picks each line on the transfer screen and validates the batch. The
 * second packs the lines with batch validation turned off, and the third passes a quality check
 * that validation asks for. openBatch reaches the details screen by tapping the batch card in the
 * batch list. await polls the main looper until a condition holds, and the @After hook stops the
 * server only if login set the nullable field.
 */
package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ShownText
import com.bririzo.merp.util.UiState
import com.google.android.material.tabs.TabLayout
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PickingWavesDetailActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun theSeededBatchIsProcessedLineByLineAndValidated() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        ErpPreference.setBarcodeScanMode(app, true)
        // Robolectric's MediaPlayer shadow needs media info for a data source; this provider gives
        // every source a 1 ms duration and no preparation delay, so any sound the app plays can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
        // A tap starts the batch: its details open and each line goes to the transfer screen with its picking.
        val details = openBatch()
        // Each triple holds a picking, a product barcode and how many times to scan it; the
        // transfer screens are expected in this order, WH/OUT/00002 then WH/OUT/00003.
        for ((picking, product, qty) in listOf(Triple("WH/OUT/00002", "601647855628", 2), Triple("WH/OUT/00003", "601647855611", 3))) {
            // The Intent the details screen started builds the transfer activity here and is
            // matched again when its result is handed back.
            val lineIntent = OdooLogin.awaitStarted(TRANSFER)
            val line = Robolectric.buildActivity(TRANSFER, lineIntent).setup().get()
            assertEquals(picking, line.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
            // Array(qty) repeats the barcode, so the product is given twice for the first line and
            // three times for the second.
            line.pickLine("WH-STOCK-SHELF-1", "WH/Stock/Shelf 1", *Array(qty) { product })
            await("the line applied") { true.takeIf { line.isFinishing } }
            // Robolectric does not route the result of a separately built activity, so the
            // transfer's result code and intent are delivered to the details screen by hand.
            shadowOf(details).receiveResult(lineIntent, shadowOf(line).resultCode, shadowOf(line).resultIntent)
        }
        assertEquals("BATCH/00001", details.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        await("the batch processed") { true.takeIf { ShadowToast.getTextOfLatestToast() == app.getString(R.string.wave_processing_complete) } }
        assertEquals(listOf(true, true), odoo.records("stock.move.line").filter { it["id"] == 8L || it["id"] == 9L }.map { it["picked"] })

        // Once its lines have reloaded, the scanner's validate code validates the whole batch, which says so and goes back to the list.
        await("the lines reloaded") { true.takeIf { details.viewModel._wave.value is UiState.Success && details.viewModel._pickingWaveOperationItems.value is UiState.Success } }
        details.onScan("O-BTN.validate")
        OdooLogin.awaitStarted(ListActivity::class.java)
        assertEquals(app.getString(R.string.wave_processing_done, "BATCH/00001"), ShadowToast.getTextOfLatestToast())
        assertEquals("done", odoo.records("stock.picking.batch").first { it["id"] == 1L }["state"])
        assertEquals(listOf("done", "done"),
            odoo.records("stock.picking").filter { it["id"] == 4L || it["id"] == 5L }.map { it["state"] })
        // Shelf 1 gave 2 desks and 3 chairs, with their reservations
        val quants = odoo.records("stock.quant")
        // Each quant is rendered as quantity then reserved quantity, read in the order of ids 2
        // then 1.
        assertEquals(listOf("10.0 6.0", "27.0 5.0"),
            listOf(2L, 1L).map { id -> quants.first { it["id"] == id }.let { "${it["quantity"]} ${it["reserved_quantity"]}" } })
    }

    /** With "Validate in batch" off, the details' "Put in pack" packs the batch's lines into a new package, shown on them. */
    @Test
    fun theBatchLinesArePutInPack() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(WarehouseSettingsActivity::class.java,
            WarehouseSettingsActivity.newInstance(app, StockPickingZone.PICKING_WAVE)).setup().get()
        // Waits until the settings fragment exists and its preference found by the
        // validate_picking string is visible, then keeps it for the two clicks.
        val validate = await("the batch picking options") {
            settings.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().firstOrNull()?.preferenceScreen
                ?.let { find(it, app.getString(R.string.validate_picking)) }?.takeIf { it.isVisible }
        }
        // the switch first shows off, though a batch validates in batch until the setting is saved: on, then off
        validate.performClick()
        validate.performClick()
        // Back leaves the settings screen, and the wait holds until the activity is finishing.
        settings.onBackPressedDispatcher.onBackPressed()
        await("the settings saved") { true.takeIf { settings.isFinishing } }

        val details = openBatch()
        // The menu item is only clicked once the lines are loaded and Put in pack is visible in
        // the options menu.
        await("the lines, and Put in pack offered") {
            true.takeIf { details.viewModel._pickingWaveOperationItems.value is UiState.Success &&
                shadowOf(details).optionsMenu?.findItem(R.id.menu_put_in_pack)?.isVisible == true }
        }
        shadowOf(details).clickMenuItem(R.id.menu_put_in_pack)
        await("the Done tab") { details.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(2) }.select()
        // Two rows, one for each batch line, must show the new package on the Done tab.
        await("the package on the done lines") { true.takeIf { ShownText.of(details).count { it == "PACK0000002" } == 2 } }
        assertEquals(listOf("true [2, PACK0000002]", "true [2, PACK0000002]"),
            odoo.records("stock.move.line").filter { it["id"] == 8L || it["id"] == 9L }.map { "${it["picked"]} ${it["result_package_id"]}" })
    }

    /** Validating the batch asks for WH/OUT/00003's pending quality check; once it is passed there, the picking is validated. */
    @Test
    fun aQualityCheckAskedOnValidationIsPassed() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        // Creates a pass/fail check on picking 5 for product 1 before the batch opens, so it is
        // pending when the batch is validated.
        rpc("quality.check", "create", mapOf("name" to "QC00002", "title" to "Chair is stable", "picking_id" to 5, "product_id" to 1, "test_type" to "passfail"))
        val details = openBatch()
        // The validate code is only scanned once both the batch and its lines hold
        // UiState.Success.
        await("the lines") { true.takeIf { details.viewModel._wave.value is UiState.Success && details.viewModel._pickingWaveOperationItems.value is UiState.Success } }
        details.onScan("O-BTN.validate")
        details.passQualityCheck()

        // the batch's validation goes on with that picking: it says so and goes back to the list
        OdooLogin.awaitStarted(ListActivity::class.java)
        assertEquals(app.getString(R.string.wave_processing_done, "BATCH/00001"), ShadowToast.getTextOfLatestToast())
        // Picking 5 must be done, and the created check, found by its title, must have passed.
        assertEquals("done", odoo.records("stock.picking").first { it["id"] == 5L }["state"])
        assertEquals("pass", odoo.records("quality.check").single { it["title"] == "Chair is stable" }["quality_state"])
    }

    /** The batch list opened from its tile and BATCH/00001 tapped: the details screen it starts. */
    private fun openBatch(): PickingWavesDetailActivity {
        val list = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newInstance(RuntimeEnvironment.getApplication(), ListType.BATCH_PICKING)).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.list)!!
        val card = await("the batch card") {
            // Each poll measures the RecyclerView and lays it out at 1080 by 4000 so its rows are
            // bound. It then looks for the card whose headline is BATCH/00001. A poll that finds
            // no such child returns null, so the wait goes on.
            recycler.measure(0, 0); recycler.layout(0, 0, 1080, 4000)
            (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.wave_headline)?.text == "BATCH/00001" }
        }
        card.performClick()
        // The card's tap starts the details screen; the Intent that awaitStarted catches builds
        // that activity.
        return Robolectric.buildActivity(PickingWavesDetailActivity::class.java,
            OdooLogin.awaitStarted(PickingWavesDetailActivity::class.java)).setup().get()
    }

    private fun <T : Any> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // idleFor: the clock moves on too, so delays on the main thread (debounce) pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }
}

/**
 * The class is resolved by name at run time and cast without a check, hence the suppression; it is
 * loaded the first time TRANSFER is read.
 */
@Suppress("UNCHECKED_CAST")
private val TRANSFER = Class.forName("com.bririzo.merp.ui.warehouse.WarehouseTransferActivity") as Class<Activity>
