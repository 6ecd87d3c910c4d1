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
import org.robolectric.shadows.ShadowToast

/** J23: a pallet moved by scanning it and its destination. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class PalletTransfersActivityTest {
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
    fun palletIsMovedToTheScannedLocation() {
        val screen = Robolectric.buildActivity(PalletTransfersActivity::class.java).setup().get()
        val create = screen.requireViewById<View>(R.id.btn_confirm)
        val destination = screen.requireViewById<View>(R.id.btn_destination)
        screen.scan("PALLET-1")
        await("the pallet") { destination.isEnabled.takeIf { it } }
        screen.scan("WH-STOCK-SHELF-1")
        await("the destination") { create.isEnabled.takeIf { it } }

        create.performClick()
        val moved = screen.getString(R.string.message_pallet_has_been_successfully_moved)
        await("the pallet moved") { ShadowToast.getTextOfLatestToast()?.takeIf { it == moved } }
        val transfers = rpc("pallet.transfer", "search_read",
            kwargs = mapOf("fields" to listOf("pallet_id", "source_location_id", "destination_location_id"))) as List<*>
        assertEquals(listOf("17 12 15"), transfers.map {
            it as Map<*, *>
            listOf("pallet_id", "source_location_id", "destination_location_id")
                .joinToString(" ") { f -> ((it[f] as List<*>)[0] as Double).toInt().toString() }
        })
        val pallet = (rpc("stock.location", "read", listOf(17), listOf("location_id")) as List<*>).first() as Map<*, *>
        assertEquals(15, ((pallet["location_id"] as List<*>)[0] as Double).toInt())
    }
}
