/*
 * Exercises the line screen's menu on delivery WH/OUT/00001 with barcode scan mode on. Each test
 * first calls chairsScanned, which opens the transfer from its list row, scans the source shelf
 * and then the chair barcode a given number of times, waiting for each effect. The first test then
 * opens reservation info. The other two open the multiple-packages wizard, which either splits the
 * line into packages or stays open on an empty count. Every ActivityController goes into screens,
 * so that stop() closes them all before stopping odoo.
 */
package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.framents.MultiPackagesDialogFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Entries of the line screen's menu on WH/OUT/00001's first line, Office Chair x5 from Shelf 1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class TransferLineMenuTest {
    private lateinit var odoo: OdooStandIn
    /**
     * Filled by chairsScanned and by the tests. stop() closes every entry.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun logIn() {
        odoo = OdooLogin.logIn()
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        // Gives each media a 1 ms duration and no preparation delay, so the app's scan sounds can
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
    }

    @After
    fun stop() {
        screens.forEach { it.close() }
        odoo.stop()
    }

    /** The line screen of the delivery's first line, its source and its [count] chairs scanned. */
    private fun chairsScanned(count: Int): Activity {
        val list = openTransferRow(2L, "WH/OUT/00001")
        // Builds the transfer screen from the TRANSFER intent that the list row started.
        val transfer = Robolectric.buildActivity(TRANSFER, list.get().started(TRANSFER)).setup()
        screens += listOf(transfer, list)
        val line = transfer.get()
        val source = line.requireViewById<View>(R.id.btn_source).requireViewById<TextView>(R.id.item_name)
        // true.takeIf turns the condition into the non-null value await waits for.
        await("the first line") { true.takeIf { source.text == line.getString(R.string.waiting_for_scanning) } }
        // The source is scanned before any product, and its name replaces the waiting text.
        line.scan("WH-STOCK-SHELF-1")
        await("the source") { true.takeIf { source.text == "WH/Stock/Shelf 1" } }
        val counted = line.requireViewById<TextView>(R.id.items_count)
        // Waits for each count before the next scan, so count 5 ends on "5". A count of 0 scans no
        // chair.
        for (n in 1..count) {
            line.scan("601647855611")
            await("$n counted") { true.takeIf { counted.text == "$n" } }
        }
        return line
    }

    @Test
    fun reservationInfoShowsTheDeliveryReservation() {
        val line = chairsScanned(1)
        shadowOf(line).clickMenuItem(R.id.menu_reservation_info)
        val info = Robolectric.buildActivity(InfoActivity::class.java, line.started(InfoActivity::class.java)).setup()
        screens += info
        // narrowed to this delivery: WH/OUT/00003's 3 reserved chairs are not listed
        ShownText.waitFor("the reservation", info.get()) { ShownText.of(info.get()).contains("WH/OUT/00001") }
        val shown = ShownText.of(info.get())
        // The full shown text serves as the failure message. Exactly one entry may end in "
        // Units".
        assertEquals(shown.toString(), listOf("5.0 Units"), shown.filter { it.endsWith(" Units") })
        assertEquals(false, shown.contains("WH/OUT/00003"))
    }

    @Test
    fun multiplePackagesSplitTheLine() {
        val line = chairsScanned(5)
        val dialog = multiplePackages(line)
        // The wizard opens on the line's total of 5, in 1 package of 5.
        assertEquals(listOf("5", "1", "5"), with(dialog.binding) { listOf(qunatityTotal, numberOfPackages, itemsPerPackage).map { it.text.toString() } })
        dialog.binding.numberOfPackages.setText("3")
        dialog.binding.itemsPerPackage.setText("2")
        // 3 packages of 2 make 6, which is over the 5 chairs. The expected lines below hold 2, 2
        // and the remaining 1.
        dialog.binding.confirmButton.performClick()

        // the line screen closes onto the delivery, whose lines hold the chairs in three new packages, picked
        line.started(StockPickingDetailsActivity::class.java)
        await("the line screen closed") { line.isFinishing.takeIf { it } }
        // Keeps only the move lines of move 3, whose move_id pair begins with that id.
        val chairs = odoo.records("stock.move.line").filter { (it["move_id"] as List<*>)[0] == 3L }
        assertEquals(listOf("1.0 PACK0000004 true", "2.0 PACK0000002 true", "2.0 PACK0000003 true"),
            chairs.map { "${it["quantity"]} ${(it["result_package_id"] as List<*>)[1]} ${it["picked"]}" }.sorted())
    }

    @Test
    fun clearedPackageCountKeepsTheWizardOpen() {
        val line = chairsScanned(1)
        val dialog = multiplePackages(line)
        // An empty package count, confirmed as is.
        dialog.binding.numberOfPackages.setText("")
        dialog.binding.confirmButton.performClick()

        // The dialog stays added and the line screen does not finish.
        assertEquals(listOf(true, false), listOf(dialog.isAdded, line.isFinishing))
    }

    /** The line's "Multiple packages" menu item: its wizard, once it shows the line's values. */
    private fun multiplePackages(line: Activity): MultiPackagesDialogFragment {
        shadowOf(line).clickMenuItem(R.id.menu_multiple_packages)
        // Waits until the view exists and the count is filled, so the caller can read the wizard's
        // values at once.
        return await("the wizard's values") {
            ((line as FragmentActivity).supportFragmentManager.findFragmentByTag("MultiPackagesDialogFragment") as? MultiPackagesDialogFragment)
                ?.takeIf { it.view != null && it.binding.numberOfPackages.text.isNotEmpty() }
        }
    }
}

/**
 * Looks the activity class up by name when the file loads. The cast to Class<Activity> is
 * unchecked, hence the suppression.
 */
@Suppress("UNCHECKED_CAST")
private val TRANSFER = Class.forName("com.bririzo.merp.ui.warehouse.WarehouseTransferActivity") as Class<Activity>
