package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.util.ShownText
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Quick info (J17): a product scanned by its barcode shows its stock on hand. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class InfoActivityTest {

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
    fun scannedProductShowsItsStockOnHand() {
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.scan_button).performClick()
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "601647855611"))

        ShownText.waitFor("the product's stock", activity) { ShownText.of(activity).any { it.contains("Office Chair") } }
        val shown = ShownText.of(activity)
        // The seeded Office Chair has 30 units in internal locations.
        assertEquals(shown.toString(), "30.0 Units", shown[shown.indexOf("Product on hand") + 1])
    }
}
