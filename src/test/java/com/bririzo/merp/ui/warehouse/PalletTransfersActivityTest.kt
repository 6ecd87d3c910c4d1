package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.framents.PalletTransfersFragment
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A pallet and then its destination are scanned, the transfer is confirmed, twice, and the list of all
 * pallet transfers, read back from the server, shows both, each from where the pallet then stood.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PalletTransfersActivityTest {
    /**
     * Nullable so that stop does nothing when a test failed before it logged in.
     */
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    /**
     * Returns at once if the condition already holds; otherwise it idles the main looper and
     * sleeps 20 ms between checks, and after 20 seconds check throws an IllegalStateException
     * naming what.
     */
    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aScannedPalletIsMovedAndListedAmongAllTransfers() {
        odoo = OdooLogin.logIn()
        val activity = Robolectric.buildActivity(PalletTransfersActivity::class.java).setup().get()
        // Found by its tag; the cast fails if another fragment sits under that tag.
        val fragment = activity.supportFragmentManager.findFragmentByTag("PalletTransfersFragment") as PalletTransfersFragment
        val destination = activity.findViewById<View>(R.id.btn_destination)!!
        val confirm = activity.findViewById<View>(R.id.btn_confirm)!!

        // moved twice: the second transfer starts where the first one put the pallet
        for ((to, toasts) in listOf("WH-STOCK-SHELF-1" to 1, "WH-STOCK-SHELF-2" to 2)) {
            fragment.onScan("PALLET-1")
            // The destination button turns on once the pallet scan is answered, so the destination
            // is never scanned too early.
            awaitTrue("the pallet") { destination.isEnabled }
            fragment.onScan(to)
            awaitTrue("the destination") { confirm.isEnabled }
            confirm.performClick()
            awaitTrue("the toast") { ShadowToast.shownToastCount() == toasts }
            assertEquals(activity.getString(R.string.message_pallet_has_been_successfully_moved), ShadowToast.getTextOfLatestToast())
            // After a move, confirm is off again until the next pallet and destination are
            // scanned.
            assertEquals(false, confirm.isEnabled)
        }

        shadowOf(activity).clickMenuItem(R.id.menu_all_pallet_transfers)
        // A lambda, so each check looks the list up anew; the view exists only once the menu's
        // screen is shown.
        val list = { activity.findViewById<RecyclerView>(R.id.pallet_list) }
        // Waits for both adapter items and both drawn rows, so the rows can be read.
        awaitTrue("the list") { list()?.adapter?.itemCount == 2 && list()!!.childCount == 2 }
        val rows = (0 until 2).map { list()!!.getChildAt(it) }.map { row ->
            listOf(R.id.transfer_name, R.id.pallet_name, R.id.source_location, R.id.destination_location)
                .joinToString(" | ") { row.findViewById<TextView>(it)!!.text }
        }
        // Newest first: PT/00002 starts at Shelf 1, where PT/00001 left the pallet after taking it
        // from WH/Stock.
        assertEquals(listOf("PT/00002 | Pallet 1 | WH/Stock/Shelf 1 | WH/Stock/Shelf 2", "PT/00001 | Pallet 1 | WH/Stock | WH/Stock/Shelf 1"), rows)
    }

    /** Back from the full list, the screen's collectors are those of its new view alone: a move is toasted once. */
    @Test
    fun aMoveAfterTheListIsToastedOnce() {
        odoo = OdooLogin.logIn()
        val activity = Robolectric.buildActivity(PalletTransfersActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentByTag("PalletTransfersFragment") as PalletTransfersFragment
        shadowOf(activity).clickMenuItem(R.id.menu_all_pallet_transfers)
        // The fragment's view is null once the list's screen has replaced it.
        awaitTrue("the list") { fragment.view == null && activity.findViewById<RecyclerView>(R.id.pallet_list) != null }
        // Popping the back stack brings the pallet screen back with a new view for the same
        // fragment.
        activity.supportFragmentManager.popBackStack()
        awaitTrue("the pallet screen again") { fragment.view != null }

        fragment.onScan("PALLET-1")
        awaitTrue("the pallet") { activity.findViewById<View>(R.id.btn_destination)!!.isEnabled }
        fragment.onScan("WH-STOCK-SHELF-1")
        awaitTrue("the destination") { activity.findViewById<View>(R.id.btn_confirm)!!.isEnabled }
        activity.findViewById<View>(R.id.btn_confirm)!!.performClick()
        // Waits for the move to end and at least one toast, so the exact count of 1 below catches
        // a second toast from collectors of the old view.
        awaitTrue("the move") { !activity.findViewById<View>(R.id.btn_confirm)!!.isEnabled && ShadowToast.shownToastCount() > 0 }
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
