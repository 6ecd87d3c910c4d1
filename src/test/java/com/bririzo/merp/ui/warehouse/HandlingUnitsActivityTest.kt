package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.ui.warehouse.framents.HandlingUnitsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * A scanned handling unit is moved to a scanned location; the server holds the transfer and the unit stands there. Move is
 * offered only once both locations are set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class HandlingUnitsActivityTest {
    /**
     * Nullable so that stop still runs when a test fails before logging in.
     */
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    /**
     * Polls for up to 20 seconds, idling the main looper between checks so background results
     * reach the views.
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
    fun aScannedHandlingUnitIsMovedToTheScannedLocation() {
        odoo = OdooLogin.logIn()
        val activity = Robolectric.buildActivity(HandlingUnitsActivity::class.java).setup().get()
        // single requires the screen to hold exactly one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as HandlingUnitsFragment
        val destination = activity.findViewById<View>(R.id.btn_destination_location)!!
        val move = activity.findViewById<View>(R.id.move_btn)!!

        // The destination button enables only after the unit scan has been resolved.
        fragment.onScan("HU-1")
        awaitTrue("the handling unit") { destination.isEnabled }
        fragment.onScan("WH-STOCK-SHELF-2")
        awaitTrue("the destination") { move.isEnabled }
        move.performClick()
        // Move disables again once the transfer is made and the screen is cleared.
        awaitTrue("the cleared screen") { !move.isEnabled }
        assertFalse(destination.isEnabled)

        // Started on IO and polled for completion rather than awaited, so the main looper keeps
        // being idled while the read runs.
        val read = CoroutineScope(Dispatchers.IO).async {
            DataService().loadDataAsync(LoadDataRequest("handling.unit.transfer", setOf("handling_unit_location_id", "dest_location_id"))).await()
        }
        awaitTrue("the transfers") { read.isCompleted }
        // The cast fails unless the read succeeded, and single requires exactly one transfer.
        val transfer = ((read.getCompleted() as Try.Success<List<ErpRecord>>).value).single()
        // the unit (a location) now stands under the destination, and is named so
        assertEquals("WH/Stock/Shelf 2/Handling Unit 1", transfer.getErpIdPair("handling_unit_location_id").value)
        // The destination is the scanned shelf, and the unit's own name now sits under it.
        assertEquals("WH/Stock/Shelf 2", transfer.getErpIdPair("dest_location_id").value)
    }

    @Test
    fun moveWaitsForBothLocationsAndAnUnknownBarcodeIsAWrongScan() {
        odoo = OdooLogin.logIn()
        val activity = Robolectric.buildActivity(HandlingUnitsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as HandlingUnitsFragment
        val move = activity.findViewById<View>(R.id.move_btn)!!
        // Before any scan, Move is disabled.
        assertFalse(move.isEnabled)
        // Counted before the scan, so any new toast marks the rejection.
        val shownToasts = ShadowToast.shownToastCount()

        fragment.onScan("NO-SUCH-LOCATION")
        awaitTrue("the wrong scan") { ShadowToast.shownToastCount() > shownToasts }
        // The unknown code set nothing, so the destination and Move both stay disabled.
        assertFalse(activity.findViewById<View>(R.id.btn_destination_location)!!.isEnabled)
        assertFalse(move.isEnabled)
    }
}
