package com.bririzo.merp.ui.warehouse

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.report.ReportSubmitService
import com.google.android.material.navigation.NavigationView
import io.sentry.Sentry
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import sentry.standin.SentryStandIn

/**
 * The app as a build with a Sentry DSN starts it for a user who agreed to analytics: the DSN that a
 * build puts in the manifest value io.sentry.dsn points at a Sentry stand-in, started here.
 */
class ReportingApplication : StartedApplication() {
    override fun onCreate() {
        // Started on port 0 so that a free port is chosen, and the DSN carries that port.
        val server = SentryStandIn().also { sentry = it }
        // Edits the package metadata held by Robolectric's package manager, so the app reads the
        // DSN as if the build had put it in the manifest.
        shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo.metaData
            .putString("io.sentry.dsn", "http://merp@127.0.0.1:${server.start(0)}/1")
        // Written before super.onCreate, so the start already sees analytics as agreed.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(AnalyticsUtil.getUseAnalyticsKey(), true).commit()
        super.onCreate()
    }

    companion object {
        var sentry: SentryStandIn? = null
    }
}

/**
 * Feedback from the side menu opens the categories; a category opens its form, and what is sent
 * from it reaches Sentry.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class FeedbackActivityTest {
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
        ReportingApplication.sentry?.let {
            Sentry.close()
            it.stop()
        }
        // Cleared so that a later test in the same JVM does not see a stopped server.
        ReportingApplication.sentry = null
    }

    /**
     * Logs in, opens home and triggers Feedback in the navigation menu, then builds
     * FeedbackActivity from the intent that the home screen started. With recreated true, the
     * activity is rebuilt before it is returned.
     */
    private fun openFeedback(recreated: Boolean = false): FeedbackActivity {
        odoo = OdooLogin.logIn()
        val home = Robolectric.buildActivity(WarehouseHomeActivity::class.java, OdooLogin.homeIntent).setup().get()
        home.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(R.id.feedback, 0)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java,
            OdooLogin.awaitStarted(FeedbackActivity::class.java)).setup()
        return (if (recreated) feedback.recreate() else feedback).get()
    }

    @Test
    fun theSideMenuOpensTheCategoriesAndABugReportFormWithScreenRecording() {
        val feedback = openFeedback()

        feedback.findViewById<View>(R.id.tv_bug)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The bug category puts its title in the toolbar and shows the screen-recording section.
        assertEquals(feedback.getString(R.string.bug_label), feedback.findViewById<Toolbar>(R.id.toolbar)!!.title)
        assertEquals(View.VISIBLE, feedback.findViewById<View>(R.id.record_screen_section)!!.visibility)
        val send = feedback.findViewById<View>(R.id.btn_send_feedback)!!
        // Send stays disabled while the message is empty, and typing text must enable it.
        assertFalse(send.isEnabled)
        feedback.findViewById<TextView>(R.id.et_log_note_message)!!.text = "The scan does not open the picking"
        assertTrue(send.isEnabled)
    }

    @Test
    fun aCategoryStillOpensItsFormAfterTheScreenIsRecreated() {
        val feedback = openFeedback(recreated = true)

        feedback.findViewById<View>(R.id.tv_support)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(feedback.getString(R.string.support_label), feedback.findViewById<Toolbar>(R.id.toolbar)!!.title)
    }

    @Test
    @Config(application = ReportingApplication::class)
    fun aFeatureRequestReachesSentryWithItsMessageAndCategory() {
        val feedback = openFeedback()
        val app = RuntimeEnvironment.getApplication()
        feedback.findViewById<View>(R.id.tv_feature)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        feedback.findViewById<TextView>(R.id.et_log_note_message)!!.text = "Let a scanned batch open its pickings"
        feedback.findViewById<View>(R.id.btn_send_feedback)!!.performClick()
        // Sending closes the form right away, and the report itself goes out from a service.
        assertTrue(feedback.isFinishing)

        // The host runs the service the form started.
        Robolectric.buildService(ReportSubmitService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Waits up to 30 seconds for the success toast, idling the main looper between checks.
        val deadline = System.currentTimeMillis() + 30_000
        while (ShadowToast.getTextOfLatestToast() != app.getString(R.string.report_submit_success)) {
            check(System.currentTimeMillis() < deadline) { "the report was not sent" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val sentry = ReportingApplication.sentry!!
        val event = sentry.events().single()
        val report = event.getAsJsonObject("contexts").getAsJsonObject("feedback")
        // The contact is the login name admin, and the feature category arrives as the
        // bug_subcategory tag.
        assertEquals(listOf("Let a scanned batch open its pickings", "admin", "feature"), listOf(report["message"].asString,
            report["contact_email"].asString, event.getAsJsonObject("tags")["bug_subcategory"].asString))
        // device.json is the only attachment sent.
        assertEquals(listOf("device.json"), sentry.attachments().map { it.filename })
        // No report_ files are left in the cache once sending has succeeded.
        assertEquals(emptyList<String>(), app.cacheDir.list()!!.filter { it.startsWith("report_") })
    }
}
