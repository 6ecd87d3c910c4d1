/*
 * Returns a validated delivery in full through ReturnActivity. The test validates picking 2 by
 * RPC, then loads its type and record and opens the return screen. Once both lines show, it taps
 * Return. It reads the ReturnTransferData that the activity sets as its result, and checks the new
 * picking's stock.move rows against the moves they return. odoo is created before each test and
 * stopped after it.
 */
package com.bririzo.merp.ui.warehouse

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.domain.ReturnTransferData
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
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
import org.robolectric.annotation.Config

/** A done delivery returned in full from ReturnActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class ReturnActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        odoo = OdooLogin.logIn()
    }

    @After
    fun stop() {
        odoo.stop()
    }

    @Test
    fun doneDeliveryIsReturned() {
        // Validated before anything is loaded, so the screen opens on a done picking.
        rpc("stock.picking", "button_validate", listOf(2))
        val type = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(2L))) }.first()
        val picking = load { StockPickingDetailsRepositoryImpl().loadPicking(ErpId(2L)) }
        val screen = Robolectric.buildActivity(
            ReturnActivity::class.java, ReturnActivity.newInstance(RuntimeEnvironment.getApplication(), ErpIdPair(picking), type)
        ).setup().get()
        val lines = screen.requireViewById<RecyclerView>(R.id.return_product_list)
        await("the lines to return") { lines.adapter?.itemCount?.takeIf { it == 2 } }

        screen.requireViewById<View>(R.id.return_button).performClick()
        // takeIf turns false into null, so the wait goes on until the activity finishes.
        await("the return made") { screen.isFinishing.takeIf { it } }
        // Holds the return picking the activity made, read from its result intent.
        val made = shadowOf(screen).resultIntent.getSerializableExtra("EXTRA_RETURN_PICKING_DATA") as ReturnTransferData
        val moves = rpc("stock.move", "search_read",
            kwargs = mapOf("domain" to listOf(listOf("picking_id", "=", made.stockPicking.id.longValue())),
                "fields" to listOf("product_id", "product_uom_qty", "origin_returned_move_id"))) as List<*>
        // Each string is the product name, the quantity and the id of the returned move. For
        // example, "… 5.0 3" returns 5 chairs of move 3. The id comes back as a Double, so toInt
        // makes 3.0 read as 3.
        assertEquals(
            listOf("[FURN_7777] Office Chair 5.0 3", "[FURN_8900] Drawer Black 2.0 4"),
            moves.map { it as Map<*, *>; "${(it["product_id"] as List<*>)[1]} ${it["product_uom_qty"]} ${((it["origin_returned_move_id"] as List<*>)[0] as Double).toInt()}" }
        )
    }
}
