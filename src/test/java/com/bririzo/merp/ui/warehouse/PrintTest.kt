/*
 * Exercises the printing paths of the warehouse screens against the OdooStandIn server. Reports
 * and PDF labels go to Android's PrintManager, ZPL labels to a bonded Bluetooth printer, and
 * attachments become PrintNode print jobs once printnode_base is installed. The PrintSpooler
 * shadow keeps every adapter passed to PrintManager.print in a static list, cleared before each
 * test, and document() then lays out and writes it to get the PDF bytes. Helpers open the print
 * dialogs and choose entries from list dialogs and popup menus. Every built activity controller
 * goes into screens, so it is closed before the server stops.
 */
package com.bririzo.merp.ui.warehouse

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.OdooLogin
import com.bririzo.merp.R
import com.bririzo.merp.StartedApplication
import com.bririzo.merp.orm.entity.UserAccountEntity
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.WarehouseHomeActivity
import com.bririzo.merp.ui.warehouse.framents.LabelFormatSelectionFragment
import com.bririzo.merp.ui.warehouse.framents.PrintAttachmentsDialogFragment
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepositoryImpl
import com.bririzo.merp.ui.warehouse.repositories.WarehouseRepositoryImpl
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadHelper
import com.bririzo.merp.util.ShownText
import com.bririzo.merp.util.UiState
import com.zebra.sdk.comm.BluetoothConnectionInsecure
import java.io.File
import odoo.standin.OdooStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/** Reports and labels printed from the app reach the Android print framework or a Bluetooth printer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartedApplication::class, shadows = [PrintTest.PrintSpooler::class])
class PrintTest {
    private lateinit var odoo: OdooStandIn
    private val screens = mutableListOf<ActivityController<*>>()

    /** The system's print spooler: it keeps the documents handed to PrintManager.print. */
    @Implements(PrintManager::class)
    class PrintSpooler {
        @Implementation
        fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            jobs += documentAdapter
            return null
        }

        companion object {
            /**
             * Held in the companion, so it outlives a single test; noPrintJobs empties it before
             * each one.
             */
            val jobs = mutableListOf<PrintDocumentAdapter>()
        }
    }

    @Before
    fun noPrintJobs() {
        PrintSpooler.jobs.clear()
    }

    @After
    fun stop() {
        screens.forEach { it.close() }
        odoo.stop()
    }

    /** The latest dialog, once shown. */
    private fun dialog(what: String): AlertDialog = await(what) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    /** Taps the entry of a list dialog. */
    private fun AlertDialog.choose(entry: String) {
        val list: ListView = listView
        // The entry is found by equality with the adapter's items; first throws
        // NoSuchElementException when none matches.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == entry }
        // The row view comes from the adapter, so the click reaches the dialog's item listener
        // with a view, position and id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    /** The document of a print job, as the print spooler has the app's adapter lay it out and write it. */
    private fun PrintDocumentAdapter.document(): ByteArray {
        // The layout step is given an A4 page at 300 dpi with no margins.
        val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("pdf", "PDF", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
        onStart()
        // The layout callback ignores its result; only the write step's completion is checked.
        onLayout(null, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {}, Bundle())
        val file = File.createTempFile("print-job", ".pdf")
        var written = false
        // the adapter closes the descriptor's stream when it has written the document
        val destination = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
        // onWriteFinished sets the flag, and the assertion below needs it set before onFinish
        // returns, so an adapter that finishes writing later fails it.
        onWrite(arrayOf(PageRange.ALL_PAGES), destination, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
            override fun onWriteFinished(pages: Array<out PageRange>?) {
                written = true
            }
        })
        onFinish()
        assertTrue("the document is written", written)
        return file.readBytes()
    }

    @Test
    fun deliverySlipIsPrintedFromTheTransferDetails() {
        odoo = OdooLogin.logIn()
        // Picking type 2 and picking 2 are loaded through the app's repositories, and both go into
        // the details screen's intent.
        val type: StockPickingType = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(2L))) }.first()
        val picking: StockPicking = load { StockPickingDetailsRepositoryImpl().loadPicking(ErpId(2L)) }
        val details = Robolectric.buildActivity(StockPickingDetailsActivity::class.java,
            StockPickingDetailsActivity.newInstance(RuntimeEnvironment.getApplication(), type, picking)).setup()
        screens += details
        shadowOf(details.get()).clickMenuItem(R.id.menu_print)
        // Without the Direct Print module the app warns first; "No" prints without it.
        dialog("the Direct Print warning").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        dialog("the list of prints").choose("Delivery Slip")

        // ISO-8859-1 maps each byte to one character, so the binary PDF becomes a searchable
        // string with no byte lost.
        val pdf = String(await("the print job") { PrintSpooler.jobs.firstOrNull() }.document(), Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.trimEnd().endsWith("%%EOF"))
        // PDF writes text strings in parentheses, so (WH/OUT/00001) matches the picking name as
        // drawn text; the product lines are matched with their spacing.
        assertTrue(pdf, pdf.contains("(WH/OUT/00001)") && pdf.contains("Office Chair   5.0 Units") && pdf.contains("Drawer Black   2.0 Units"))
    }

    /** Quick info of the Office Chair, scanned by its barcode, then Print: the label dialog. */
    private fun productLabelDialog(): View {
        odoo = OdooLogin.logIn()
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup()
        screens += info
        val activity = info.get()
        activity.requireViewById<View>(R.id.scan_button).performClick()
        // The scan button starts an activity for result, and the barcode is returned to the screen
        // as its SCAN_RESULT extra.
        val camera = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "601647855611"))
        // The label dialog is only opened once some shown text names the Office Chair.
        ShownText.waitFor("the product", activity) { ShownText.of(activity).any { it.contains("Office Chair") } }
        return labelDialog(activity)
    }

    /** Print on the quick info screen: the label dialog. */
    private fun labelDialog(activity: InfoActivity): View {
        shadowOf(activity).clickMenuItem(R.id.menu_print)
        dialog("the Direct Print warning").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The label dialog is the LabelFormatSelectionFragment tagged dialog; its view is returned
        // once it has been created.
        return await("the label format dialog") {
            (activity.supportFragmentManager.findFragmentByTag("dialog") as? LabelFormatSelectionFragment)?.view
        }
    }

    /** Picks an entry of the popup menu that a tap on the field opens. */
    private fun View.pick(field: Int, entry: String) {
        findViewById<View>(field).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Walks the popup's view tree level by level. Each step takes the children of the previous
        // level's ViewGroups, and ifEmpty ends the sequence at the leaves, so the first ListView
        // found is the shallowest one.
        val list = generateSequence(listOf(popup)) { views -> views.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }
            .flatten().filterIsInstance<ListView>().first()
        // The popup's items are MenuItems, matched by their title.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == entry }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    @Test
    fun productLabelFromQuickInfoIsAPdfPrintJob() {
        val labels = productLabelDialog()
        // the format field shows the default, 2 x 7 with price
        labels.findViewById<EditText>(R.id.quantity_edit_text).setText("2")
        labels.findViewById<View>(R.id.btn_confirm).performClick()

        val pdf = String(await("the print job") { PrintSpooler.jobs.firstOrNull() }.document(), Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.startsWith("%PDF-"))
        // two labels of the product, each with its barcode and price
        assertEquals(pdf, 2, pdf.split("([FURN_7777] Office Chair)").size - 1)
        assertEquals(pdf, 2, pdf.split("(601647855611)").size - 1)
        // The dollar sign is escaped so Kotlin does not read it as a string template.
        assertEquals(pdf, 2, pdf.split("(\$ 70.00)").size - 1)
    }

    @Test
    fun zplLabelGoesToTheBluetoothPrinter() {
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        // A device is made for this address, named and bonded, so the printer choice can list it
        // by name.
        val printer = bluetooth.getRemoteDevice("AC:3F:A4:52:00:01")
        shadowOf(printer).setName("Zebra ZQ520")
        shadowOf(bluetooth).setBondedDevices(setOf(printer))
        // Bytes already recorded for this address are counted first and written drops them, so
        // only this test's output is checked.
        val before = BluetoothConnectionInsecure.bytesWritten(printer.address).size
        val written = { String(BluetoothConnectionInsecure.bytesWritten(printer.address).drop(before).toByteArray()) }
        val labels = productLabelDialog()
        labels.pick(R.id.format_edit_text, "ZPL Labels")
        labels.findViewById<EditText>(R.id.quantity_edit_text).setText("3")
        labels.findViewById<View>(R.id.btn_confirm).performClick()
        dialog("the printer choice").choose("Zebra ZQ520")

        // In ZPL each label opens with ^XA and closes with ^XZ, so three ^XZ mean all three labels
        // arrived; ^FD ... ^FS holds a field's data, here the barcode.
        val zpl = await("the labels at the printer") { written().takeIf { it.split("^XZ").size - 1 == 3 } }
        assertEquals(zpl, 3, zpl.split("^XA").size - 1)
        assertEquals(zpl, 3, zpl.split("^FD601647855611^FS").size - 1)
        assertEquals(zpl, 3, zpl.split("Office Chair").size - 1)

        // the chosen printer is kept: a ZPL Designer label goes straight to it
        val designer = labelDialog(screens.last().get() as InfoActivity)
        designer.pick(R.id.format_edit_text, "ZPL Designer Label")
        designer.pick(R.id.zld_label_edit_text, "Product Barcode 2x1")
        designer.findViewById<EditText>(R.id.quantity_edit_text).setText("1")
        designer.findViewById<View>(R.id.btn_confirm).performClick()
        // Only the text written after the three ZPL labels is looked at, once it holds a closing
        // ^XZ.
        val label = await("the designer label at the printer") { written().substring(zpl.length).takeIf { it.contains("^XZ") } }
        assertTrue(label, label.startsWith("^XA") && label.contains("^FD601647855611^FS") && label.contains("Office Chair"))
        // Both kinds of label went over Bluetooth, so no PDF job reached the print framework.
        assertTrue(PrintSpooler.jobs.isEmpty())
    }

    @Test
    fun attachmentsGoToThePrintNodePrinterOnceDirectPrintIsInstalled() {
        val attachments = pickingAttachments()
        attachments.findViewById<EditText>(R.id.copies_edit_text).setText("2")
        attachments.findViewById<View>(R.id.btn_print).performClick()

        val job = await("the print job") { odoo.records("printnode.print.job").firstOrNull() }
        // printer_id is read as an id and name pair; the job must use the printer picked in
        // pickingAttachments, with the two copies typed.
        assertEquals(listOf(1L, "ZQ520 Packing"), job["printer_id"])
        assertEquals("delivery-slip.pdf", job["title"])
        assertEquals(2L, job["copies"])
    }

    /** With a custom quantity for each attachment, each of WH/OUT's two attachments is printed as often as typed for it. */
    @Test
    fun eachAttachmentIsPrintedInTheCopiesTypedForIt() {
        // A second PDF attachment on picking 5 gives the transfer two attachments to step through.
        val attachments = pickingAttachments { rpc("ir.attachment", "create", mapOf("name" to "pick-list.pdf", "type" to "binary",
            "res_model" to "stock.picking", "res_id" to 5, "mimetype" to "application/pdf")) }
        // Switches the dialog to one quantity for each attachment, shown one attachment at a time.
        attachments.findViewById<View>(R.id.custom_qty_for_each_attachment).performClick()
        val typed = mutableMapOf<String, Long>()
        // For 3 then 2 copies, the loop waits for the quantity field and notes the shown
        // attachment's name with its copies. It then types them and moves forward only after the
        // first, so the second pass fills the second attachment.
        for (copies in listOf(3L, 2L)) {
            await("the quantity field") { attachments.findViewById<View>(R.id.copies_text_input_layout).isShown.takeIf { it } }
            typed[attachments.findViewById<TextView>(R.id.attachment_name).text.toString()] = copies
            attachments.findViewById<EditText>(R.id.copies_edit_text).setText(copies.toString())
            if (typed.size == 1) attachments.findViewById<View>(R.id.btn_forward).performClick()
        }
        attachments.findViewById<View>(R.id.btn_print).performClick()

        val jobs = await("the print jobs") { odoo.records("printnode.print.job").takeIf { it.size == 2 } }
        // Records which attachment came first: delivery-slip.pdf got 3 copies and pick-list.pdf 2.
        assertEquals(mapOf("delivery-slip.pdf" to 3L, "pick-list.pdf" to 2L), typed)
        // Each job's title and copies must match what was typed for that attachment.
        assertEquals(typed, jobs.associate { it["title"] to it["copies"] })
    }

    /**
     * Direct Print installed, the user logs in again; WH/OUT's Print, Print attachments: the attachments dialog, with
     * the PrintNode printer the user picks (there is no default one). Arrange runs on the stand-in before.
     */
    private fun pickingAttachments(arrange: () -> Unit = {}): View {
        odoo = OdooLogin.logIn()
        // search returns the matching ids, and the first one is the module that is installed next.
        val module = (rpc("ir.module.module", "search", listOf(listOf("name", "=", "printnode_base"))) as List<*>).first()
        rpc("ir.module.module", "button_immediate_install", listOf(module))
        arrange()
        // the user logs in again
        val app = RuntimeEnvironment.getApplication()
        // Logs the admin user in again after the install; a login error fails the test through
        // error().
        LoadHelper.loadUser(app, UserAccountEntity().apply {
            serverUri = OdooLogin.server
            database = "merp"
            userName = "admin"
            password = "admin"
        }) { error("login error $it") }
        OdooLogin.awaitStarted(WarehouseHomeActivity::class.java)
        // The user's workstations must hold exactly Packing desk.
        assertEquals(listOf("Packing desk"), ErpPreference.getWorkstations(app).map { it.value })
        val type: StockPickingType = load { WarehouseRepositoryImpl().loadStockPickingTypes(listOf(ErpId(2L))) }.first()
        // Picking 5, the transfer whose attachments are printed, goes into the details screen's
        // intent with picking type 2.
        val picking: StockPicking = load { StockPickingDetailsRepositoryImpl().loadPicking(ErpId(5L)) }
        val details = Robolectric.buildActivity(StockPickingDetailsActivity::class.java,
            StockPickingDetailsActivity.newInstance(app, type, picking)).setup()
        screens += details
        shadowOf(details.get()).clickMenuItem(R.id.menu_print)
        dialog("the list of prints").choose(app.getString(R.string.print_attachments))
        val attachments = await("the attachments to print") {
            (details.get().supportFragmentManager.findFragmentByTag("dialog") as? PrintAttachmentsDialogFragment)?.view
        }
        // no default printer: the user picks one of the PrintNode printers
        attachments.findViewById<View>(R.id.printer_edit_text).performClick()
        // Waits until the picker dialog's list holds at least one printer; the first row is then
        // tapped.
        val printers = await("the printers") {
            details.get().supportFragmentManager.fragments.filterIsInstance<ModelPickerDialogFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.list)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        }
        printers.children().first().performClick()
        return attachments
    }

    @Test
    fun aBatchsOwnAttachmentsGoToThePrintNodePrinter() {
        odoo = OdooLogin.logIn()
        // Installs printnode_base as pickingAttachments does, then adds a PDF attachment to batch
        // 1 itself instead of to a picking.
        val module = (rpc("ir.module.module", "search", listOf(listOf("name", "=", "printnode_base"))) as List<*>).first()
        rpc("ir.module.module", "button_immediate_install", listOf(module))
        rpc("ir.attachment", "create", mapOf("name" to "batch-slip.pdf", "type" to "binary", "res_model" to "stock.picking.batch",
            "res_id" to 1, "mimetype" to "application/pdf"))
        val app = RuntimeEnvironment.getApplication()
        LoadHelper.loadUser(app, UserAccountEntity().apply {
            serverUri = OdooLogin.server
            database = "merp"
            userName = "admin"
            password = "admin"
        }) { error("login error $it") }
        OdooLogin.awaitStarted(WarehouseHomeActivity::class.java)
        // BATCH/00001 tapped in the batch list
        val list = Robolectric.buildActivity(ListActivity::class.java, ListActivity.newInstance(app, ListType.BATCH_PICKING)).setup()
        screens += list
        // the list's search is debounced: the clock runs on until the card shows
        ShownText.waitFor("the batch card", list.get()) { "BATCH/00001" in ShownText.of(list.get()) }
        list.get().requireViewById<RecyclerView>(R.id.list).children()
            .first { it.findViewById<TextView>(R.id.wave_headline)?.text == "BATCH/00001" }.performClick()
        val details = Robolectric.buildActivity(PickingWavesDetailActivity::class.java,
            OdooLogin.awaitStarted(PickingWavesDetailActivity::class.java)).setup()
        screens += details
        // The print menu is only used after the batch has loaded.
        await("the batch") { details.get().viewModel._wave.value as? UiState.Success }
        shadowOf(details.get()).clickMenuItem(R.id.menu_print)
        dialog("the list of prints").choose(app.getString(R.string.print_attachments))
        val attachments = await("the batch's attachments to print") {
            (details.get().supportFragmentManager.findFragmentByTag("dialog") as? PrintAttachmentsDialogFragment)?.view
        }
        attachments.findViewById<View>(R.id.printer_edit_text).performClick()
        await("the printers") {
            details.get().supportFragmentManager.fragments.filterIsInstance<ModelPickerDialogFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.list)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
        }.children().first().performClick()
        attachments.findViewById<View>(R.id.btn_print).performClick()

        // The job's title must be the batch's own attachment.
        assertEquals("batch-slip.pdf", await("the print job") { odoo.records("printnode.print.job").firstOrNull() }["title"])
    }
}
