package com.bririzo.merp.ui.warehouse

import android.view.View
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.util.ErpPreference
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** J24: a handling unit moved by scanning it and its destination. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class HandlingUnitsActivityTest {
    private lateinit var odoo: OdooStandIn

    @Before
    fun logIn() {
        odoo = OdooLogin.logIn()
        ErpPreference.setBarcodeScanMode(RuntimeEnvironment.getApplication(), true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1, 0) }
    }

    @After
    fun stop() {
        odoo.stop()
    }

    @Test
    fun handlingUnitIsMovedToTheScannedLocation() {
        val screen = Robolectric.buildActivity(HandlingUnitsActivity::class.java).setup().get()
        val move = screen.requireViewById<View>(R.id.move_btn)
        val destination = screen.requireViewById<View>(R.id.btn_destination_location)
        screen.scan("HU-1")
        await("the handling unit") { destination.isEnabled.takeIf { it } }
        screen.scan("WH-STOCK-SHELF-2")
        await("the destination") { move.isEnabled.takeIf { it } }

        move.performClick()
        await("the move made") { destination.isEnabled.takeIf { !it } }
        val transfers = rpc("handling.unit.transfer", "search_read",
            kwargs = mapOf("fields" to listOf("handling_unit_location_id", "dest_location_id"))) as List<*>
        assertEquals(listOf("18 16"), transfers.map {
            it as Map<*, *>
            listOf("handling_unit_location_id", "dest_location_id")
                .joinToString(" ") { f -> ((it[f] as List<*>)[0] as Double).toInt().toString() }
        })
        val unit = (rpc("stock.location", "read", listOf(18), listOf("location_id")) as List<*>).first() as Map<*, *>
        assertEquals(16, ((unit["location_id"] as List<*>)[0] as Double).toInt())
    }
}
