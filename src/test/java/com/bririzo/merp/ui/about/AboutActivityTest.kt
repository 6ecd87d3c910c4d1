package com.bririzo.merp.ui.about

import android.content.Intent
import android.view.ViewGroup
import android.widget.ListView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.util.AnalyticsUtil
import com.google.android.material.navigation.NavigationView
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** About from the side menu shows the version and opens its links in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class AboutActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun theSideMenuOpensAboutWithTheVersionAndThePrivacyPolicyLink() {
        odoo = OdooLogin.logIn()
        val home = Robolectric.buildActivity(WarehouseHomeActivity::class.java, OdooLogin.homeIntent).setup().get()
        // The menu action starts AboutActivity through an intent, which the next line collects and
        // builds.
        home.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(R.id.about, 0)
        val about = Robolectric.buildActivity(AboutActivity::class.java,
            OdooLogin.awaitStarted(AboutActivity::class.java)).setup().get()

        // The about content holds a ListView as its first child, and its rows come from the
        // adapter.
        val list = about.findViewById<ViewGroup>(R.id.id_about_content)!!.getChildAt(0) as ListView
        assertEquals(about.getString(R.string.settings_summary_current_version, about.getString(R.string.versionName)),
            list.adapter.getItem(0))
        // Clicks row 2, which the next lines expect to be the privacy policy link. A null view is
        // enough for the item-click listener here.
        list.performItemClick(null, 2, 2)
        val opened = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(AnalyticsUtil.VENTOR_PRIVACY_POLICY_URL, opened.dataString)
    }
}
