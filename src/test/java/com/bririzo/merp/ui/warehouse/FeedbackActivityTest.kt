package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.google.android.material.navigation.NavigationView
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J31: Feedback from the side menu opens the categories; a category opens its form. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class FeedbackActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    @Test
    fun theSideMenuOpensTheCategoriesAndABugReportFormWithScreenRecording() {
        odoo = OdooLogin.logIn()
        val home = Robolectric.buildActivity(WarehouseHomeActivity::class.java, OdooLogin.homeIntent).setup().get()
        home.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(R.id.feedback, 0)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java,
            OdooLogin.awaitStarted(FeedbackActivity::class.java)).setup().get()

        feedback.findViewById<View>(R.id.tv_bug)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(feedback.getString(R.string.bug_label), feedback.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.record_screen_section)!!.visibility)
        val send = feedback.findViewById<View>(R.id.btn_send_feedback)!!
        assertFalse(send.isEnabled)
        feedback.findViewById<TextView>(R.id.et_log_note_message)!!.text = "The scan does not open the picking"
        assertTrue(send.isEnabled)
    }
}
