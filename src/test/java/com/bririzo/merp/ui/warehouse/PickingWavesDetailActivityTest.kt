package com.bririzo.merp.ui.warehouse

import android.os.Looper
import java.time.Duration
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.util.ListType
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
    fun theSeededBatchIsListedStartedAndValidated() {
        val odoo = OdooLogin.logIn().also { odoo = it }
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(ListActivity::class.java, ListActivity.newInstance(app, ListType.BATCH_PICKING)).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.list)!!
        val card = await("the batch card") {
            recycler.measure(0, 0); recycler.layout(0, 0, 1080, 4000)
            (0 until recycler.childCount).map { recycler.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.wave_headline)?.text == "BATCH/00001" }
        }

        // A tap starts the batch: its details open and the first line goes to the transfer screen.
        card.performClick()
        val details = Robolectric.buildActivity(PickingWavesDetailActivity::class.java,
            OdooLogin.awaitStarted(PickingWavesDetailActivity::class.java)).setup().get()
        OdooLogin.awaitStarted(Class.forName("com.bririzo.merp.ui.warehouse.WarehouseTransferActivity"))
        assertEquals("BATCH/00001", details.findViewById<TextView>(R.id.toolbar_title)!!.text.toString())

        // The scanner's validate code validates the whole batch, which says so and goes back to the list.
        details.onScan("O-BTN.validate")
        OdooLogin.awaitStarted(ListActivity::class.java)
        assertEquals(app.getString(R.string.wave_processing_done, "BATCH/00001"), ShadowToast.getTextOfLatestToast())
        assertEquals("done", odoo.records("stock.picking.batch").first { it["id"] == 1L }["state"])
        assertEquals(listOf("done", "done"),
            odoo.records("stock.picking").filter { it["id"] == 4L || it["id"] == 5L }.map { it["state"] })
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
