package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.framents.PackingProcessingFragment
import com.bririzo.merp.util.LoadingState
import java.time.Duration
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PackingActivityTest {
    /**
     * Set by each test once it logs in; nullable so that stop does nothing when a test failed
     * before the login.
     */
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun aTransfersLinesArePutInAPackage() {
        // The local val serves the test itself, while also keeps it in the field so stop can shut
        // it down.
        val odoo = OdooLogin.logIn().also { odoo = it }
        // The scan sounds play as on a device (Robolectric's player knows no media by itself).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PackingActivity::class.java, PackingActivity.newInstance(app)).setup().get()
        // await returns the non-null cast, so transfers is the BaseScannerFragment shown in
        // id_content once it appears there.
        val transfers = await("the transfers screen") {
            activity.supportFragmentManager.findFragmentById(R.id.id_content) as? BaseScannerFragment
        }
        // The scanned transfer opens its packing lines.
        transfers.onScan("WH/INT/00001")
        // The fragment counts as ready only once it holds packing items and has no request in
        // flight.
        val processing = await("the packing lines") {
            (activity.supportFragmentManager.findFragmentById(R.id.id_content) as? PackingProcessingFragment)
                ?.takeIf { it.vm.packingItems.isNotEmpty() && it.vm.activeRequestCount == 0 }
        }

        // The scanner's put-in-pack code; the package takes the server's default name.
        processing.onScan("O-BTN.pack")

        // Odoo reads an empty many2one as false, so takeIf yields null, and await keeps polling,
        // until every line of picking 3 has a package.
        val lines = await("the lines packed") {
            odoo.records("stock.move.line").filter { it["picking_id"] == listOf(3L, "WH/INT/00001") }
                .takeIf { all -> all.all { it["result_package_id"] != false } }
        }
        // Every line went into the same single package.
        assertEquals(1, lines.map { it["result_package_id"] }.distinct().size)
        // The package differs from the seeded PACK0000001, so a new one was made rather than the
        // seeded one reused.
        assertNotEquals(listOf(1L, "PACK0000001"), lines[0]["result_package_id"])
        // The screen reloads its lines: its first row is the new package's header, over both lines.
        val list = processing.requireView().findViewById<RecyclerView>(R.id.packing_list)
        val adapter = list.adapter as PackingLineRecyclerAdapter
        // The many2one reads as [id, name]; index 1 is the name that the header row's title must
        // show.
        val pack = (lines[0]["result_package_id"] as List<*>)[1]
        // Three adapter items: the package header over the two lines, with the adapter's products
        // matching the server lines' products as sets.
        await("the lines under their package") {
            list.getChildAt(0)?.findViewById<TextView>(R.id.package_title)?.takeIf { it.text.toString() == pack && adapter.itemCount == 3
                && adapter.getItems().map { op -> op.product?.value }.toSet() == lines.map { (it["product_id"] as List<*>)[1] }.toSet() }
        }
    }

    @Test
    fun aScannedPackageTakesTheLinesOnceTheEditsAreSaved() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val processing = openWhInt00001()
        // One unit of the desk combination is counted, so the lines hold an unsaved edit.
        processing.onScan("601647855628")
        // The edit is pending once the scan is counted on the screen but not yet written to the
        // server.
        await("the edit pending") { processing.takeIf { it.vm.isUpdatePending() } }

        // The scanned package saves the edit, reloads the picking and then takes the line.
        processing.onScan("PACK0000001")

        await("the line in the package") {
            odoo.records("stock.move.line").single { it["id"] == 6L }
                .takeIf { it["result_package_id"] == listOf(1L, "PACK0000001") }
        }
    }

    @Test
    fun scannedItemsArePickedWhenNoLinesAddUpToThem() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        // The 4 Desk Combinations of WH/INT/00001 are reserved on two lines, of 3 and 1.
        rpc("stock.move.line", "write", listOf(6), mapOf("quantity" to 3))
        rpc("stock.move.line", "create", mapOf("picking_id" to 3, "move_id" to 5, "product_id" to 2, "product_uom_id" to 1,
            "location_id" to 15, "location_dest_id" to 16, "quantity" to 1))
        val processing = openWhInt00001()
        val adapter = processing.requireView().findViewById<RecyclerView>(R.id.packing_list).adapter as PackingLineRecyclerAdapter
        // Pass 1 waits for a card with scannedDoneQty 1 and pass 2 for one with 2, so the second
        // scan goes out only after the first is counted.
        for (count in 1..2) {
            processing.onScan("601647855628")
            await("$count scanned") {
                adapter.currentList.firstOrNull { (it as? PackingLineItem.PackingLineCard)?.scannedDoneQty == count.toFloat() }
            }
        }
        // Pack runs with 2 desks scanned against lines holding 3 and 1.
        processing.onScan("O-BTN.pack")

        val desks = await("the scanned Desk Combinations packed") {
            // move_id reads as [id, name]; the wait ends once any of move 5's lines carries a
            // package.
            odoo.records("stock.move.line").filter { (it["move_id"] as? List<*>)?.get(0) == 5L }
                .takeIf { lines -> lines.any { it["result_package_id"] != false } }
        }
        // The picked lines of move 5 must hold exactly the 2 scanned desks in total, whether 2 on
        // one line or 1 + 1; the delta of 0.0 asks for an exact sum.
        assertEquals(2.0, desks.filter { it["picked"] == true }.sumOf { it["quantity"] as Double }, 0.0)
    }

    /** A package type scanned on a transfer whose carrier the user may not read: the carrier check closes its progress. */
    @Test
    fun aFailedCarrierCheckClosesItsProgress() {
        odoo = OdooLogin.logIn()
        // Picking 3 is WH/INT/00001; giving it carrier 1 is what makes the package-type scan check
        // the carrier.
        rpc("stock.picking", "write", listOf(3), mapOf("carrier_id" to 1))
        // A rule on delivery.carrier that grants no one read access.
        val carrierModel = (rpc("ir.model", "search", listOf(listOf("model", "=", "delivery.carrier"))) as List<*>).single()
        rpc("ir.model.access", "create", mapOf("name" to "delivery_carrier none", "model_id" to carrierModel, "perm_read" to false))
        val processing = openWhInt00001()

        processing.onScan("BOX")

        await("the carrier check over") {
            // A state other than NotLoading with no request left shows the check has both started
            // and finished.
            processing.vm.loadingState.value.takeIf { it !is LoadingState.NotLoading && processing.vm.activeRequestCount == 0 }
        }
        // After the failure, no progress dialog is left on the fragment.
        assertNull(processing.progressDialog)
        assertTrue(processing.vm.loadingState.value is LoadingState.Error)
    }

    /** WH/INT/00001 scanned on the packing screen: its packing lines, once loaded. */
    private fun openWhInt00001(): PackingProcessingFragment {
        // The same steps the first test takes inline, returning the ready
        // PackingProcessingFragment.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PackingActivity::class.java, PackingActivity.newInstance(app)).setup().get()
        val transfers = await("the transfers screen") {
            activity.supportFragmentManager.findFragmentById(R.id.id_content) as? BaseScannerFragment
        }
        transfers.onScan("WH/INT/00001")
        return await("the packing lines") {
            (activity.supportFragmentManager.findFragmentById(R.id.id_content) as? PackingProcessingFragment)
                ?.takeIf { it.vm.packingItems.isNotEmpty() && it.vm.activeRequestCount == 0 }
        }
    }

    /**
     * Polls get for up to 20 seconds and returns its first non-null value. Each round runs the
     * main looper's tasks due within the next 20 ms, then sleeps 20 ms so other threads can move
     * on. A value that turns up on the third round comes back after about 100 ms. At the deadline
     * it throws an AssertionError naming what.
     */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what did not come")
    }
}
