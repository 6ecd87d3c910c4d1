package com.bririzo.merp.ui.rfid

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.rfid.handler.RfidListener
import com.bririzo.merp.ui.warehouse.ChooseLocationForInventoryActivity
import com.bririzo.merp.ui.warehouse.ListActivity
import com.bririzo.merp.ui.warehouse.ProcessingRFIDActivity
import com.bririzo.merp.util.ShownText
import com.zebra.rfid.api3.Readers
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * RFID screens through the app's reader stack: RfidDelegate resolves the Zebra handler on this
 * machine, which drives the Zebra API3 stand-in reader holding the tags placed here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class RfidTagScreensTest {

    private lateinit var odoo: OdooStandIn
    private lateinit var screen: ActivityController<ProcessingRFIDActivity>
    private val others = mutableListOf<ActivityController<*>>()
    private val reader = Readers().GetAvailableRFIDReaderList()[0].rfidReader

    @Before
    fun openRfidMenu() {
        odoo = OdooLogin.logIn()
        // Granted up front, so no Bluetooth permission request stands between the screen and the
        // reader.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        Readers.placeTag(null, "", 0)
        screen = Robolectric.buildActivity(ProcessingRFIDActivity::class.java).setup()
    }

    @After
    fun close() {
        others.forEach { it.close() }
        screen.pause().stop().destroy()
        odoo.stop()
    }

    @Test
    fun writesAProductOnABlankTagAndQuickInfoReadsItBack() {
        Readers.placeTag("E28011606000020000000A01", "0000000000000000", -40)
        openMenu(R.id.btn_menu_write_tags)
        scanWithCamera("601647855635")
        // The write screen counts as open once the content fragment accepts trigger presses.
        waitFor("the write screen") { content() is RfidListener }
        pullTrigger()
        // The counter reads 1 / 1 once the single placed tag has been read and checked.
        waitFor("the blank tag, checked") { texts().contains("1 / 1") }
        click(R.id.btn_write_tags)
        // SGTIN-96 header 30, filter 1, partition 5: company prefix 0601647, item reference 085563
        val sgtin = "303424B8BC538E"
        // A shown text must start with the product's SGTIN, and the list must still hold exactly
        // one tag, so a second row for the rewritten EPC fails the wait.
        waitFor("the tag written with the product's SGTIN") { texts().any { it.startsWith(sgtin) } && tagRows() == 1 }

        // Two back presses return to the RFID menu, and the idle lets the fragment pops run before
        // the next tile is clicked.
        screen.get().onBackPressedDispatcher.onBackPressed()
        screen.get().onBackPressedDispatcher.onBackPressed()
        idle()
        openMenu(R.id.btn_menu_quick_info)
        pullTrigger()
        waitFor("the tag read back and resolved to its product") { texts().any { it.contains("Table Leg") } }
        // A 96-bit EPC is 24 hex digits, so this checks that the full tag was written and read
        // back with the SGTIN prefix.
        assertTrue(texts().toString(), texts().any { it.length == 24 && it.startsWith(sgtin) })
    }

    @Test
    fun killsTheTagsTheReaderSees() {
        Readers.placeTag("E28011606000020000000B02", "0000000000000000", -40)
        openMenu(R.id.btn_menu_kill_tags)
        pullTrigger()
        waitFor("the tag in the list") { tagRows() == 1 }
        click(R.id.tags_checkbox)
        click(R.id.btn_kill)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the killed tag to leave the list") { tagRows() == 0 }

        // A fresh read after the kill: 20 rounds of idling and 20 ms sleeps give the reader about
        // 400 ms to report any tag.
        pullTrigger()
        repeat(20) { idle(); Thread.sleep(20) }
        assertEquals("a killed tag no longer answers", 0, tagRows())
    }

    /** Inventory adjustments: WH/Stock counted by the tags the reader sees, then applied. */
    @Test
    fun inventoryAdjustmentCountsALocationByItsTagsAndApplies() {
        // SGTIN-96 of Table Leg (three serials) and of Table Top, and a tag that holds no SGTIN
        for (epc in listOf("303424B8BC538EC000000001", "303424B8BC538EC000000002", "303424B8BC538EC000000003",
                "303424B8BC538F8000000001", "E28011606000020000000C03")) {
            Readers.placeTag(epc, "0000000000000000", -40)
        }
        // the app's raw sounds play, as on a device (Robolectric's MediaPlayer knows no media by itself)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        openMenu(R.id.btn_menu_inventory_adjustments)
        // The menu tile starts the location chooser through an intent, which is taken from the
        // screen and built by hand.
        val choose = Robolectric.buildActivity(ChooseLocationForInventoryActivity::class.java, shadowOf(screen.get()).nextStartedActivity)
            .setup().also { others += it }.get()
        choose.requireViewById<View>(R.id.scan_button).performClick()
        val asked = shadowOf(choose).nextStartedActivityForResult
        // Answers the chooser's scan request with a location barcode, as the camera scanner would.
        shadowOf(choose).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "WH-STOCK"))
        var started: Intent? = null
        waitFor("the counting list of WH/Stock") {
            // Drains the chooser's started intents on each check until one targets ListActivity,
            // so any other start in between is skipped.
            started = generateSequence { shadowOf(choose).nextStartedActivity }.firstOrNull { it.component?.className == ListActivity::class.java.name }
            started != null
        }
        val counting = Robolectric.buildActivity(ListActivity::class.java, started).setup().also { others += it }.get()

        waitFor("the reader to connect") { reader.isConnected }
        (counting.supportFragmentManager.findFragmentById(R.id.id_content) as RfidListener).handleTriggerPress(true)
        // Inventory quantities by product: three tags for one product, one for a second, and zero
        // for a third that no tag matches.
        waitFor("the tags counted") { stock("inventory_quantity") == mapOf(5L to 3.0, 6L to 1.0, 7L to 0.0) }
        shadowOf(counting).clickMenuItem(R.id.action_apply_all)
        waitFor("the reason dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // what was not read is not there
        waitFor("the counts applied") { stock("quantity") == mapOf(5L to 3.0, 6L to 1.0, 7L to 0.0) }
    }

    /** A field of the quants at WH/Stock, by product. */
    private fun stock(field: String) = odoo.records("stock.quant").filter { (it["location_id"] as? List<*>)?.get(0) == 11L }
        .associate { (it["product_id"] as List<*>)[0] to it[field] }

    private fun openMenu(item: Int) {
        // The tile's clickable part is its cv_item child, not the tile view itself.
        screen.get().requireViewById<View>(item).requireViewById<View>(R.id.cv_item).performClick()
        idle()
    }

    /** What the Zebra handler reports when the reader's trigger is pressed, once it has connected. */
    private fun pullTrigger() {
        waitFor("the reader to connect") { reader.isConnected }
        (content() as RfidListener).handleTriggerPress(true)
    }

    /** The camera scanner's result, as CameraScannerActivity returns it to the screen that asked. */
    private fun scanWithCamera(barcode: String) {
        click(R.id.scan_button)
        val asked = shadowOf(screen.get()).nextStartedActivityForResult
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", barcode))
    }

    private fun content() = screen.get().supportFragmentManager.findFragmentById(R.id.id_content)

    private fun click(id: Int) {
        screen.get().requireViewById<View>(id).performClick()
        idle()
    }

    /**
     * Counts the adapter's rows rather than the laid-out children, so rows off screen count too.
     */
    private fun tagRows() = screen.get().requireViewById<RecyclerView>(R.id.tag_list).adapter!!.itemCount

    private fun texts() = ShownText.of(screen.get())

    private fun idle() = ShownText.idle()

    private fun waitFor(what: String, condition: () -> Boolean) = ShownText.waitFor(what, screen.get(), condition)
}
