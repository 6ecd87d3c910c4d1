package com.bririzo.merp.ui.warehouse

import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.warehouse.util.ListType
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
import org.robolectric.annotation.Config

/** Manufacturing (J18): the seeded MO is listed, opened and marked done, and the stand-in holds it done. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class ManufacturingActivityTest {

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
    fun listedOrderIsProducedAndMarkedDone() {
        val list = Robolectric.buildActivity(ListActivity::class.java,
            ListActivity.newInstance(RuntimeEnvironment.getApplication(), ListType.MANUFACTURING)).setup().get()
        val rows = list.requireViewById<RecyclerView>(R.id.list)
        ShownText.waitFor("the seeded MO", list) { ShownText.of(list).any { it.contains("WH/MO/00001") } }
        rows.getChildAt(0).performClick()
        ShownText.idle()

        val order = Robolectric.buildActivity(ManufacturingActivity::class.java,
            shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        ShownText.waitFor("the MO's components", order) { ShownText.of(order).any { it.contains("Table Leg") } }
        shadowOf(order).clickMenuItem(R.id.mark_as_done)
        ShownText.waitFor("the done MO to close its screen", order) { order.isFinishing }

        assertEquals("done", odoo.records("mrp.production").single()["state"])
    }
}
