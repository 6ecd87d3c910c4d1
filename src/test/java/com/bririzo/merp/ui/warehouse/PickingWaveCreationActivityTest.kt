/*
 * Checks that scanning one transfer on the batch-creation screen and saving it creates a new draft
 * batch on the OdooStandIn server. The test logs in, builds the activity in picking-wave mode for
 * batch picking, hands a scan straight to its scanner fragment, waits for the save button and then
 * reads the batch records back. The server is kept in a nullable field, so the @After hook stops
 * it only if login succeeded.
 */
package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode
import com.bririzo.merp.ui.warehouse.util.ListType
import java.time.Duration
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

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PickingWaveCreationActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun aScannedTransferBecomesANewBatch() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(PickingWaveCreationActivity::class.java,
            PickingWaveCreationActivity.newInstance(app, WaveCreationMode.MODE_PICKING_WAVE, ListType.BATCH_PICKING)).setup().get()
        // The fragment is found by its tag and cast, so the test can give it a scanned code
        // directly with onScan.
        val fragment = activity.supportFragmentManager.findFragmentByTag("PickingWaveCreationFragment") as BaseScannerFragment
        val save = activity.findViewById<View>(R.id.saveWaveButton)!!

        fragment.onScan("WH/OUT/00001")
        await("the transfer in the list") { save.takeIf { it.isShown && it.isEnabled } }
        save.performClick()

        OdooLogin.awaitStarted(ListActivity::class.java)
        // Records 1 and 2 are left out, so single() fails unless exactly one other batch exists
        // after the save; its only picking must be id 2.
        val batch = odoo.records("stock.picking.batch").single { it["id"] != 1L && it["id"] != 2L }
        assertEquals(listOf(2L), batch["picking_ids"])
        assertEquals("draft", batch["state"])
    }

    /**
     * Polls for up to 20 seconds. Each round runs the main looper for 20 ms of simulated time and
     * returns the first non-null result of get. Otherwise it sleeps 20 ms of real time before the
     * next round. On timeout it throws an AssertionError that names what was awaited.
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
