package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.LogNoteData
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

/**
 * J28: a picking's log notes and attachments are listed from the server, and a log note written
 * in the app is posted on the picking and listed first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class AttachmentsActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
    }

    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The texts of the shown views with this id, in layout order. */
    private fun texts(view: View, id: Int): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    @Test
    fun theNotesAndAttachmentsAreListedAndANewNoteIsPosted() {
        odoo = OdooLogin.logIn()
        val intent = AttachmentsActivity.newInstance(RuntimeEnvironment.getApplication(),
            LogNoteData(ErpId(5L), "stock.picking", "WH/OUT/00003"))
        val activity = Robolectric.buildActivity(AttachmentsActivity::class.java, intent).setup().get()
        val root = activity.window.decorView

        awaitTrue("the seeded note") { texts(root, R.id.tv_summary) == listOf("Fragile: keep upright") }
        activity.findViewById<ViewPager2>(R.id.pager)!!.currentItem = 1
        awaitTrue("the attachment") { texts(root, R.id.tv_attachment_title) == listOf("delivery-slip.pdf") }

        activity.findViewById<View>(R.id.btn_note)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<TextView>(R.id.et_log_note_message)!!.text = "Two boxes short"
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        awaitTrue("the posted note") { texts(root, R.id.tv_summary) == listOf("Two boxes short", "Fragile: keep upright") }
        assertEquals("Mitchell Admin", texts(root, R.id.tv_user).first())
    }
}
