/*
 * Drives a delivery's details screen under Robolectric and passes its pending quality check. The
 * test logs in, loads picking type 2 and picking 2, and opens StockPickingDetailsActivity with
 * them. Once the operations show, it taps Quality checks and clicks Pass in the
 * QualityCheckDialog. It then checks the stored quality.check record. The odoo and screen fields
 * hold what the test created so that stop() can release it, and await polls the UI, which changes
 * asynchronously.
 */
package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.widget.TextView
import android.view.View
import androidx.core.view.isVisible
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.QualityCheckDialog
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class QualityCheckDialogTest {
    /**
     * Nullable and assigned through also() inside the test, so stop() only touches what the test
     * reached before it failed.
     */
    private var odoo: OdooStandIn? = null
    private var screen: ActivityController<*>? = null

    @After
    fun stop() {
        // The safe calls skip whichever of the two was never assigned.
        screen?.close()
        odoo?.stop()
    }

    /** The delivery's details screen shows "Quality checks" while a check is pending; its check is passed there. */
    @Test
    fun aTransfersCheckIsPassed() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val type: StockPickingType = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(2L))) }.first()
        val picking: StockPicking = load { StockPickingDetailsRepositoryImpl().loadPicking(ErpId(2L)) }
        val details = Robolectric.buildActivity(StockPickingDetailsActivity::class.java,
            StockPickingDetailsActivity.newInstance(RuntimeEnvironment.getApplication(), type, picking)).setup().also { screen = it }.get()
        // Gives back the visible button itself, so the same view can be clicked now and checked
        // for hiding at the end.
        val button = await("the Quality checks button") { details.findViewById<View>(R.id.btn_quality_checks)?.takeIf { it.isVisible } }
        // once its operations are loaded (the card counts their items), as a user sees them
        await("the operations") { details.findViewById<TextView>(R.id.textViewItems)?.text?.takeIf { it == "Items: 7" } }
        // Clicked only after the card reads "Items: 7", so the dialog opens over a fully loaded
        // transfer.
        button.performClick()

        // The transfer's pass/fail check shows with its product.
        val dialog = await("the check") {
            // Matching the product text also proves that the fragment's view exists and is filled,
            // and not just that the fragment was added.
            details.supportFragmentManager.fragments.filterIsInstance<QualityCheckDialog>().firstOrNull()
                ?.takeIf { it.view?.findViewById<TextView>(R.id.product)?.text.toString() == "[FURN_7777] Office Chair" }
        }
        // The !! fails the test at once if the dialog has no pass button.
        dialog.requireView().findViewById<TextView>(R.id.btn_pass)!!.performClick()

        // Passes once the button from the first wait is no longer visible.
        await("the button hidden, no check left") { button.takeIf { !it.isVisible } }
        // single() fails unless exactly one quality.check has id 1.
        assertEquals("pass", odoo.records("quality.check").single { it["id"] == 1L }["quality_state"])
    }

    /**
     * Returns the first non-null value of get within 20 seconds. Each round idles the looper 20 ms
     * and sleeps 20 ms, so there are at most about 500 rounds.
     */
    private fun <T : Any> await(what: String, get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Advances the paused main looper by 20 ms, running its due tasks, before get reads
            // the views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            get()?.let { return it }
            Thread.sleep(20)
        }
        // The what label names the awaited thing in the failure message.
        throw AssertionError("$what did not come")
    }
}
