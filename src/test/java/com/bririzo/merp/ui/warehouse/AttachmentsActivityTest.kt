package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.LogNoteData
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

/**
 * A picking's log notes and attachments are listed from the server, a log note written in the
 * app is posted on the picking and listed first, and a file added to the picking is uploaded, listed
 * and opened from the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class)
class AttachmentsActivityTest {
    /**
     * Nullable so that stop still runs when a test fails before logging in.
     */
    private var odoo: OdooStandIn? = null

    @After
    fun stop() {
        odoo?.stop()
        forgetFileProviderRoots()
    }

    /** FileProvider keeps its roots in a static cache, which outlives the directories Robolectric makes for each test. */
    private fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Polls the condition for up to 20 seconds and fails with the awaited thing named. Between
     * checks it runs the main looper's queued work, so callbacks from background calls can reach
     * the views.
     */
    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            // Without this idle, results posted to Robolectric's paused main looper would never be
            // delivered, and the condition would not change.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The texts of the shown views with this id, in layout order. */
    private fun texts(view: View, id: Int): List<String> = when {
        // A view that is not VISIBLE returns nothing and its children are not visited, so hidden
        // subtrees add no texts.
        view.visibility != View.VISIBLE -> emptyList()
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /**
     * Unlike texts, this ignores visibility and returns the views themselves, so a title can lead
     * to its row's other views.
     */
    private fun titles(view: View): List<TextView> = when {
        view.id == R.id.tv_attachment_title && view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { titles(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theNotesAndAttachmentsAreListedAndANewNoteIsPosted() {
        odoo = OdooLogin.logIn()
        val intent = AttachmentsActivity.newInstance(RuntimeEnvironment.getApplication(),
            LogNoteData(ErpId(5L), "stock.picking", "WH/OUT/00003"))
        val activity = Robolectric.buildActivity(AttachmentsActivity::class.java, intent).setup().get()
        val root = activity.window.decorView

        // The seeded picking has exactly one note, so the list must equal that single summary.
        awaitTrue("the seeded note") { texts(root, R.id.tv_summary) == listOf("Fragile: keep upright") }
        // Switches the pager to its second page, where the attachments are listed.
        activity.findViewById<ViewPager2>(R.id.pager)!!.currentItem = 1
        awaitTrue("the attachment") { texts(root, R.id.tv_attachment_title) == listOf("delivery-slip.pdf") }

        activity.findViewById<View>(R.id.btn_note)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<TextView>(R.id.et_log_note_message)!!.text = "Two boxes short"
        activity.findViewById<View>(R.id.btn_save)!!.performClick()
        // The new note is listed first, ahead of the seeded one.
        awaitTrue("the posted note") { texts(root, R.id.tv_summary) == listOf("Two boxes short", "Fragile: keep upright") }
        // first() is the author line of the newest note.
        assertEquals("Mitchell Admin", texts(root, R.id.tv_user).first())
    }

    @Test
    fun aNoteWithALineBreakIsListedWhole() {
        odoo = OdooLogin.logIn()
        // a note of two lines, posted on the picking in Odoo
        rpc("stock.picking", "message_post", listOf(5L), kwargs = mapOf("body" to "Two boxes short<br>Row 4 checked"))
        val intent = AttachmentsActivity.newInstance(RuntimeEnvironment.getApplication(),
            LogNoteData(ErpId(5L), "stock.picking", "WH/OUT/00003"))
        val root = Robolectric.buildActivity(AttachmentsActivity::class.java, intent).setup().get().window.decorView

        // Two summaries are expected, the seeded note and this one, and first() is the newer.
        awaitTrue("both notes") { texts(root, R.id.tv_summary).size == 2 }
        // The <br> in the HTML body becomes a newline inside one summary rather than a second
        // entry.
        assertEquals("Two boxes short\nRow 4 checked", texts(root, R.id.tv_summary).first())
    }

    @Test
    fun aFileAddedToATransferIsUploadedListedAndOpened() {
        odoo = OdooLogin.logIn()
        val app = RuntimeEnvironment.getApplication()
        // Shared storage as on a device: mounted, with Download under its root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Public directories such as Download then resolve under the external storage root, which
        // the download check reads later.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // Cleared again after the storage change, so the provider built next derives its roots
        // from the new directories instead of a cached set.
        forgetFileProviderRoots()
        // The document picker answers with a content URI of the chosen file; the app's FileProvider as the manifest declares it.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("com.bririzo.merp.provider", PackageManager.GET_META_DATA)!!)
        // Two lines of text, 33 bytes, whose length the server must store as file_size.
        val bytes = "Row 4: 12 boxes\nRow 5: 3 pallets\n".toByteArray()
        // getUriForFile below throws unless the provider's configured paths cover this directory.
        val file = File(app.filesDir, "count-sheet.txt").apply { writeBytes(bytes) }
        val intent = AttachmentsActivity.newInstance(app, LogNoteData(ErpId(5L), "stock.picking", "WH/OUT/00003"))
        val activity = Robolectric.buildActivity(AttachmentsActivity::class.java, intent).setup().get()
        val root = activity.window.decorView
        // The screen must have finished its first load before the add flow starts.
        awaitTrue("the seeded note") { texts(root, R.id.tv_summary).isNotEmpty() }

        activity.findViewById<View>(R.id.btn_add)!!.performClick()
        // Runs the click's posted work so that the chooser dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L)
        // Choosing the entry at index 2 starts the document picker for a result, and the test
        // answers that same request with the file's content URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(FileProvider.getUriForFile(app, "com.bririzo.merp.provider", file)))

        // The count 1 in the success message shows that one file was uploaded.
        awaitTrue("the upload") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.attachments_have_been_uploaded, 1) }
        awaitTrue("the uploaded file listed") { "count-sheet.txt" in texts(root, R.id.tv_attachment_title) }
        // single fails on none or on duplicates, so exactly one attachment with that name must be
        // stored.
        val stored = odoo!!.records("ir.attachment").single { it["name"] == "count-sheet.txt" }
        // The attachment is linked to picking 5 as text/plain, and its size equals the 33 bytes
        // written.
        assertEquals(listOf("stock.picking", 5L, "text/plain", bytes.size.toLong()),
            listOf(stored["res_model"], stored["res_id"], stored["mimetype"], stored["file_size"]))
        // datas holds the content in Base64, and decoding it must give back the exact bytes.
        assertArrayEquals(bytes, Base64.getDecoder().decode(stored["datas"] as String))

        // Opening it downloads the stored content to the shared storage and shows it in a viewer.
        val title = titles(root).single { it.text.toString() == "count-sheet.txt" }
        (title.parent as View).findViewById<View>(R.id.image_preview).performClick()
        // Kept across polls because each read takes the next started activity off the queue. A
        // null result or a non-VIEW intent leaves an earlier match in place.
        var viewer: Intent? = null
        awaitTrue("the viewer") {
            viewer = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } ?: viewer
            viewer != null
        }
        // The download lands in a fixed folder under Download, under the attachment's name.
        val downloaded = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventor/Attachments/count-sheet.txt")
        // The viewer gets a provider URI for the downloaded file, not its path, and the file on
        // disk holds the uploaded bytes.
        assertEquals(FileProvider.getUriForFile(app, "com.bririzo.merp.provider", downloaded), viewer!!.data)
        assertArrayEquals(bytes, downloaded.readBytes())
    }
}
