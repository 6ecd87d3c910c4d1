package com.bririzo.merp.ui.warehouse

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.JsonResponseHandler
import com.bririzo.merp.remote.dto.response.FormDataResponse
import com.bririzo.merp.ui.warehouse.model.Claim
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A claim opened on its screen, as ClaimCreationActivity.newInstance(context, claim) opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class ClaimCreationActivityTest {
    /**
     * Set in logIn before every test, so stop can always use it.
     */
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
    fun claimAndLinesShowAfterRecreation() {
        // Filled by the response callback and still null until the load succeeds, which the first
        // await waits for.
        var claim: Claim? = null
        ErpService.getInstance().dataService.loadModelData("crm.claim", listOf(1L), Claim.FIELDS.toSet(),
            object : JsonResponseHandler<FormDataResponse>() {
                override fun onSuccess(response: FormDataResponse) {
                    // Only one id was requested, so the first record is the claim.
                    claim = Claim(response.result[0])
                }
            })
        val screen = Robolectric.buildActivity(ClaimCreationActivity::class.java,
            ClaimCreationActivity.newInstance(RuntimeEnvironment.getApplication(), await("the claim") { claim })).setup()
        // takeIf turns the check into null until the partner text matches.
        await("the claim shown") { screen.get().findViewById<TextView>(R.id.tv_partner)?.takeIf { it.text == "Azure Interior" } }

        // Recreation rebuilds the screen from its intent and saved state, and the claim must show
        // again without the test loading it anew.
        screen.recreate()
        await("the claim shown again") { screen.get().findViewById<TextView>(R.id.tv_partner)?.takeIf { it.text == "Azure Interior" } }
        // The second pager page lists the claim's lines, and exactly one is expected.
        screen.get().requireViewById<ViewPager2>(R.id.pager).currentItem = 1
        await("its line shown again") { screen.get().findViewById<RecyclerView>(R.id.list)?.adapter?.takeIf { it.itemCount == 1 } }
    }
}
