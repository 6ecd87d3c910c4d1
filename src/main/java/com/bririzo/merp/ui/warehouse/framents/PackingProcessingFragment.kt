/*
 * Runs the packing screen for one stock picking and passes barcode scans, menu actions and dialog
 * input to PackingProcessingViewModel. The picking arrives as a serialized ErpRecord in the
 * arguments and is wrapped in StockPicking when the view model is first built. Scans enter through
 * handleScannedCode, which tries open dialogs, then a local match, then the base-class lookup that
 * calls back processScanResult or processGS1BarcodeResult. The list, menu and note views are
 * refreshed by three collectors started in onViewCreated. Validation goes from the shipping
 * information dialog to performValidate, and vm.activeRequestCount drops scans while a validation
 * request is in flight.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.annimon.stream.function.Consumer
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPackingProcessingBinding
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyUpdateOperation
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.PackingActivity
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.adapters.PackingLineRecyclerAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.parseNoteFromHtml
import com.bririzo.merp.ui.warehouse.remote.WarehouseService
import com.bririzo.merp.ui.warehouse.scan.cache.hardware.HardwareScanShortCircuits
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.ui.warehouse.viewmodels.PackingProcessingViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.factories.PackingProcessingViewModelFactory
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.getErpRecordOdoo17
import com.bririzo.merp.util.PrintHelper
import com.bririzo.merp.util.PrintUtils
import com.bririzo.merp.util.ValueHelper
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

class PackingProcessingFragment : BaseScannerFragment(), BackListenerFragment {
    /**
     * Assigned in onCreateView. The adapter lazy reads binding.packingList, so it must not be
     * touched before the view exists.
     */
    internal lateinit var binding: FragmentPackingProcessingBinding
    private var menuFilter: MenuItem? = null
    /**
     * Non-null only while the shipping information dialog is showing. It is set and cleared in
     * showShippingInformationDialog, and handleScannedCode sends codes to it before any lookup.
     */
    private var scanTrackingRefListener: Consumer<String>? = null
    internal var progressDialog: ProgressDialog? = null
    /**
     * Cleared when the quantity dialog from showNumberDialog is dismissed.
     */
    internal var passScan: Consumer<String>? = null

    /**
     * viewModels only calls this factory when no instance is stored yet. On API 33 and up the
     * typed getSerializable is used, and below that a safe cast, so a missing or wrong argument
     * gives StockPicking a null record. onViewCreated reads vm before checkArgs clears the
     * arguments, so the factory still sees the record.
     */
    internal val vm: PackingProcessingViewModel by viewModels {
        val pickingRecord = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(ARG_RECORD, ErpRecord::class.java)
            } else {
                it.getSerializable(ARG_RECORD) as? ErpRecord
            }
        }
        PackingProcessingViewModelFactory(StockPicking(pickingRecord))
    }
    /**
     * The lazy value outlives a recreated view. On the first access it reuses an adapter already
     * attached to the list, and otherwise builds one whose reorder callback passes the new line
     * order to the view model.
     */
    internal val adapter: PackingLineRecyclerAdapter by lazy {
        val currentAdapter = binding.packingList.adapter
        if (currentAdapter is PackingLineRecyclerAdapter) {
            currentAdapter
        } else {
            PackingLineRecyclerAdapter(
                picking = vm.stockPicking,
                clickListener = PackingLineClickListener(this),
                onReorder = { orderedItems -> vm.updatePackingLineOrder(orderedItems) }
            )
        }
    }

    /**
     * Delegates to the four-argument overload with no value and discards its result.
     */
    override fun processScanResult(barcode: String, odooEntity: Int, result: ErpRecord?) {
        processScanResult(barcode, odooEntity, result, null)
    }

    /**
     * Every path returns true, so the scan counts as consumed even when it is ignored. A detached
     * fragment drops the result, and a null record shows the wrong-scan message with the barcode.
     */
    override fun processScanResult(barcode: String, odooEntity: Int, result: ErpRecord?, value: Float?): Boolean {
        if (!isAdded) {
            return true
        }
        if (result == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
            return true
        }
        // Codes without a branch are ignored. Products and lots call expectedBarcodeScan only when
        // the view model reports a change. Packaging always calls it, and a destination package
        // never does.
        when (odooEntity) {
            // product
            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> {
                Events.eventPackageManagement("transfer_scan_product")
                // value goes into the same argument slot that processGS1BarcodeResult uses for a
                // GS1 weight.
                val isApplied = vm.applyProduct(result, value, null)
                if (isApplied) {
                    expectedBarcodeScan()
                }
            }
            // lot
            BaseScannerFragment.REQUEST_CODE_SCAN_LOT -> {
                Events.eventPackageManagement("transfer_scan_lot")
                val isApplied = vm.applyLot(result, value, null)
                if (isApplied) {
                    expectedBarcodeScan()
                }
            }
            // packaging
            BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE,
            BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15 -> {
                Events.eventPackageManagement("transfer_scan_packaging")
                val packaging = ProductPackaging(result)
                vm.applyProductPackage(packaging)
                expectedBarcodeScan()
            }
            // destination package
            BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE -> {
                Events.eventPackageManagement("transfer_scan_package")
                vm.addPackage(result.id)
            }
        }
        return true
    }

    override fun scanWithCamera() {
        Events.eventPackageManagement("transfer_camera_scan")
        super.scanWithCamera()
    }

    /**
     * While a validation request is in flight (activeRequestCount > 0), scans are dropped.
     * Otherwise an open ConfirmRecordsDialogFragment receives the trimmed code first, then an open
     * shipping information dialog. Next a local match in the loaded operations is tried, and only
     * if that fails does the base class look the code up.
     */
    override fun handleScannedCode(rawBarcode: String?) {
        if (vm.activeRequestCount > 0) {
            return
        }
        if (rawBarcode != null) {
            val code = rawBarcode.trim()
            // The dialog is looked up in the activity's fragment manager because
            // showConfirmPackagesDialog shows it there.
            val existingDialogFragment = requireActivity().supportFragmentManager.fragments.filterIsInstance<ConfirmRecordsDialogFragment>().firstOrNull()
            existingDialogFragment?.let {
                it.onScan(code)
                return
            }
            scanTrackingRefListener?.let {
                it.accept(code)
                return
            }
            // Only the earlier consumers and the local match get the trimmed code. The base class
            // receives rawBarcode as scanned.
            if (vm.searchProductInOperationLocal(code)) {
                Events.eventPackageManagement("transfer_scan_product")
            } else {
                super.handleScannedCode(rawBarcode)
            }
        }
    }

    /**
     * Only one field is used, in this order: product, lot, serial, packaging. For a product or
     * lot, a GS1 quantity wins over a weight. The weight goes in the second argument and the
     * quantity in the third. For example, a product with qty 5 and weight 2.5 calls
     * applyProduct(record, null, 5).
     */
    override fun processGS1BarcodeResult(barcode: String?, wrapper: BaseScannerFragment.GS1BarcodeWrapper) {
        Events.eventPackageManagement("transfer_scan_gs1")
        val product = wrapper.product
        val lot = wrapper.lot
        val serial = wrapper.serialNumber
        val packaging = wrapper.packaging
        val gs1Qty = wrapper.qty
        val gs1Weight = wrapper.weight

        if (product != null) {
            val isApplied = if (gs1Qty != null) {
                vm.applyProduct(product.record, null, gs1Qty.qty)
            } else if (gs1Weight != null) {
                vm.applyProduct(product.record, gs1Weight.toFloat(), null)
            } else {
                vm.applyProduct(product.record, null, null)
            }
            if (isApplied) {
                // Only call expectedBarcodeScan if actually modified
                expectedBarcodeScan()
            }
        } else if (lot != null) {
            val isApplied = if (gs1Qty != null) {
                vm.applyLot(lot.record, null, gs1Qty.qty)
            } else if (gs1Weight != null) {
                vm.applyLot(lot.record, gs1Weight.toFloat(), null)
            } else {
                vm.applyLot(lot.record, null, null)
            }
            if (isApplied) {
                expectedBarcodeScan()
            }
        } else if (serial != null) {
            // A serial number is applied as a lot with no quantity.
            if (vm.applyLot(serial.record, null, null)) {
                expectedBarcodeScan()
            }
        } else if (packaging != null) {
            vm.applyProductPackage(ProductPackaging(packaging.record))
            expectedBarcodeScan()
        } else {
            // Reached when the GS1 wrapper resolved none of the four kinds.
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
        }
    }

    /**
     * Hardware put-in-pack only creates a package when there are packing items. Returning true
     * marks the key as handled either way.
     */
    override fun handlePutInPackAction(): Boolean {
        Events.eventPackageManagement("scan_put_in_pack")
        if (!ValueHelper.isEmpty(vm.packingItems)) {
            vm.createPackage(false)
        }
        return true
    }

    override fun handleValidateAction(): Boolean {
        Events.eventPackageManagement("scan_validate")
        vm.showValidateDialog()
        return true
    }

    override fun handleCancelAction(): Boolean {
        Events.eventPackageManagement("scan_cancel")
        // Pops only the top entry of the activity's back stack.
        mActivity.supportFragmentManager.popBackStack()
        return true
    }

    /**
     * Picks which record kinds a scan is searched for: five profiles on v15 and higher, three
     * below. The regular packaging profile gets scanner settings only below SaaS 18.2. On v15 up
     * to that point, both packaging profiles share the same settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ErpService.getInstance().isV15AndHigher) {
            setSearchProfile(mProductProfile, mLotProfile, mPackagingTypeProfile,
                mDestinationPackageProfile, mPackagingTypeOdoo15Profile
            )
            val settings = Config.Warehouse.configFactory.config(mActivity).packagingType
            mPackagingTypeOdoo15Profile.scannerSettings = settings
        } else {
            setSearchProfile(mProductProfile, mLotProfile, mPackagingTypeProfile)
        }
        if (!ErpService.getInstance().isVSaaS_18_2_AndHigher) {
            mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(mActivity).packagingType
        }
        // RESULT_CLOSED pops this screen. -1 is the default when the bundle has no code.
        setFragmentResultListener("ConfirmRecordsDialogFragment.REQUEST_KEY") { _, result ->
            val resultCode = result.getInt("ConfirmRecordsDialogFragment.RESULT_CODE", -1)
            if (resultCode == ConfirmRecordsDialogFragment.RESULT_CLOSED) {
                mActivity.supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Uses the source document when the picking has one, otherwise the generic screen title.
     */
    override fun getActionBarTitle(): String? = vm.stockPicking.sourceDocument
        ?: getString(R.string.title_package_management)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        binding = FragmentPackingProcessingBinding.inflate(inflater, container, false)
        binding.btnValidatePicking.setOnClickListener {
            Events.eventPackageManagement("validate")
            vm.showValidateDialog()
        }

        binding.packingList.apply {
            layoutManager = LinearLayoutManager(mActivity)
            // Validation is reachable both from this button and from the hardware validate action;
            // both open the same view-model dialog.
            isFocusable = false
        }

        binding.apply {
            ivCloseNote.setOnClickListener {
                Events.eventPackageManagement("close_note")
                vm.closeNote()
            }
        }

        return binding.root
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to REQUEST_CODE_RELOAD when the extra is set, and only on v17 and higher.
        // Pending local edits are saved before reloading so the reload does not discard them. With
        // nothing pending, the local line items are reset and then reloaded.
        if (requestCode == PackingActivity.REQUEST_CODE_RELOAD && data != null && data.getBooleanExtra("GROUP_LINES_WAS_CHANGED", false)) {
            if (!ErpService.getInstance().isV17AndHigher) {
                return
            }
            if (vm.isUpdatePending()) {
                // The reload runs inside the save callback, so it starts only after the pending
                // edits are sent.
                vm.saveChanges { vm.reloadPicking() }
            } else {
                vm.resetPackingLineItems()
                vm.reloadPicking()
            }
        }
    }

    /**
     * The hardware short circuit needs the picking id and is skipped for a picking without one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm.stockPicking.id?.let {
            setSnapshotScanShortCircuit(HardwareScanShortCircuits.forPacking(requireContext(), it))
        }
        checkArgs()
        // The list is hidden before the collectors start and is shown later through
        // collectListVisibility.
        vm.listVisibility = false
        binding.packingList.adapter = adapter

        // Each collector runs in the fragment's lifecycleScope but is tied to the view lifecycle.
        // It is cancelled when the view is destroyed and started again for a new view.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectScreenActions()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectListVisibility()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The collector gets the repeating coroutine's scope so that it can launch child
                // jobs inside it.
                collectLoadingState(this)
            }
        }
    }

    /**
     * Only the first filter item seen is kept in menuFilter. The print long-click lookup is
     * posted, so it runs after this callback returns.
     */
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.packing_menu, menu)
        val filterItem = menu.findItem(R.id.menu_filter)
        if (menuFilter == null) {
            menuFilter = filterItem
        }
        view?.post {
            mActivity.findViewById<View?>(R.id.menu_print)?.setOnLongClickListener {
                // PrintUtils receives a factory that turns its chosen action into a Runnable
                // running printAction with that action.
                PrintUtils(mActivity).onLongClick { actionRunnable -> Runnable { printAction(actionRunnable) } }
                true
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The put-in-pack item is only ever hidden here: when the picking is done or package tracking
     * is off. menu_add_package and menu_filter are accessed without a null check, so packing_menu
     * must contain them.
     */
    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val mergeItem = menu.findItem(R.id.menu_put_in_pack)
        if (mergeItem != null && (vm.stockPicking.isDone || !ErpPreference.isTrackingPackage(requireActivity()))) {
            mergeItem.isVisible = false
        }

        menu.findItem(R.id.menu_add_package).isVisible = ErpPreference.isTrackingPackage(mActivity)
        menu.findItem(R.id.menu_clear)?.isVisible = false
        menu.findItem(R.id.menu_print)?.isVisible = true
        menu.findItem(R.id.menu_filter).isVisible = false
        menu.findItem(R.id.menu_search)?.isVisible = false

        menu.findItem(R.id.menu_unpack_all)?.apply {
            // Unpack-all shows only on v16 and higher, and only when at least one packing item is
            // a package.
            isVisible = ErpService.getInstance().isV16AndHigher && vm.packingItems.any { it.isPackage }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_put_in_pack -> {
                Events.eventPackageManagement("put_in_pack")
                // The item is disabled here and is not re-enabled anywhere in this fragment.
                item.setEnabled(false)
                vm.createPackage(false)
                return true
            }
            R.id.menu_add_package -> {
                Events.eventPackageManagement("add_to_package")
                showPackageDialog()
                return true
            }
            R.id.menu_print -> {
                Events.eventPackageManagement("print")
                printAction(null)
                return true
            }
            R.id.menu_unpack_all -> {
                askToUnpackAll()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The domain is in prefix form: two "|" join three terms. It matches packages with no
     * location, packages whose id is false, or packages at the picking's destination location.
     */
    private fun showPackageDialog() {
        val query: Array<Serializable> = arrayOf<Serializable>(
            "|", "|", OEDomain.eq("location_id", false),
            OEDomain.eq("id", false),
            OEDomain.eq("location_id", vm.stockPicking.destination.key)
        )

        val dialog = ModelPickerDialogFragment.newInstance(true, StockQuantPackage.getModel())
        dialog.setDomain(query)
        dialog.setSinglePickerListener { items ->
            items.id?.let {
                Events.eventPackageManagement("add_to_package_selected")
                vm.addPackage(it)
            }
        }
        dialog.show(mActivity.supportFragmentManager, "dialog")
    }

    /**
     * The chosen index refers to the list built by getPackageNames, and the name, not an id, is
     * written into the field.
     */
    private fun showChoosePackageDialog(editText: EditText) {
        val packages = getPackageNames()
        DialogUtil.showChooseRecordDialog(mActivity, packages) { index: Int -> editText.setText(packages[index]) }
            .setTitle(R.string.put_in_pack_message)
            .show()
    }

    /**
     * Collects the titles of package title rows in adapter order. Rows whose title is null are
     * skipped.
     */
    private fun getPackageNames(): List<String> {
        val items = adapter.getCurrentList()
        val result: MutableList<String> = ArrayList()
        for (item in items) {
            if (item is PackingLineItem.PackingLineTitle) {
                val packing = item
                if (packing.packingItem.isPackage) {
                    val title = packing.packingItem.title
                    title?.let {
                        result.add(it.asString(mActivity))
                    }
                }
            }
        }
        return result
    }

    internal fun askToUnpackPackage(stockPackageLevel: StockPackageLevel) {
        Events.eventPackageManagement("unpack_dialog")
        DialogUtil.confirmDialog(mActivity)
            .setTitle(R.string.unpack_items)
            .setMessage(R.string.unpack_items_message)
            .setOkAction(R.string.unpack_label, Runnable {
                Events.eventPackageManagement("unpack_dialog_confirm")
                val picking = vm.stockPicking
                // This overload first makes sure a user is assigned to the picking and only then
                // unpacks. The Label overload below unpacks directly.
                vm.assignUserIfNeed(picking) { vm.unpackPackage(stockPackageLevel) }
            })
            .show()
    }

    internal fun askToUnpackPackage(packageId: Label) {
        Events.eventPackageManagement("unpack_dialog")
        DialogUtil.confirmDialog(mActivity)
            .setTitle(R.string.unpack_items)
            .setMessage(R.string.unpack_items_message)
            .setOkAction(R.string.unpack_label, Runnable {
                Events.eventPackageManagement("unpack_dialog_confirm")
                val picking = vm.stockPicking
                vm.unpackPackage(mActivity, packageId)
            })
            .show()
    }

    /**
     * Unpack-all asks the same confirmation question as the single-package unpack.
     */
    private fun askToUnpackAll() {
        DialogUtil.confirmDialog(mActivity)
            .setTitle(R.string.unpack_items)
            .setMessage(R.string.unpack_items_message)
            .setOkAction(R.string.unpack_label, Runnable {
                Events.eventPackageManagement("unpack_dialog_confirm")
                val picking = vm.stockPicking
                vm.unpackAll(mActivity)
            })
            .show()
    }

    /**
     * The note is cleared once the user has closed it or when it is empty. On v15 and higher it is
     * parsed from HTML, and below that only trailing whitespace is trimmed. The layout is hidden
     * whenever the result is null or empty, for example HTML that parses to no text.
     */
    internal fun refreshNoteInfo(note: String?) {
        lifecycleScope.launch {
            val spannedNote = if (vm.noteLayoutWasClosed || note.isNullOrEmpty()) {
                null
            } else {
                if (ErpService.getInstance().isV15AndHigher) {
                    parseNoteFromHtml(note)
                } else {
                    note.trimEnd()
                }
            }
            binding.apply {
                tvPickingNote.text = spannedNote
                noteLayout.visibility = if (spannedNote.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Builds the manual quantity dialog. Grouped-line mode reads package state and quantities from
     * the card itself; otherwise it reads them from the card's pack operation.
     */
    internal fun showNumberDialog(packingCard: PackingLineItem.PackingLineCard) {
        val builder = AlertDialog.Builder(mActivity)
        val editPackingItemDialog = LayoutInflater.from(requireContext())
            .inflate(R.layout.edit_packing_item_dialog, null)
        builder.setView(editPackingItemDialog)
        val tvTitle = editPackingItemDialog.findViewById<TextView>(R.id.tv_title)
        val etQty = editPackingItemDialog.findViewById<EditText>(R.id.et_qty)
        val etPackage = editPackingItemDialog.findViewById<EditText>(R.id.et_package)
        val packageLayout = editPackingItemDialog.findViewById<View>(R.id.package_layout)

        val isPackage = if (vm.isGroupLines()) {
            packingCard.hasPackage()
        } else {
            packingCard.packOperation.destinationPackage != null
        }

        // The package field is hidden when there is no package to choose or the line already has a
        // package.
        if (getPackageNames().isEmpty() || isPackage) {
            packageLayout.visibility = View.GONE
        }

        tvTitle.text = packingCard.packOperation.product.value
        builder.setPositiveButton(R.string.ok, null)
        builder.setNeutralButton(R.string.initial_qty) { _, _ ->
            if (vm.isGroupLines()) {
                setPackOperationQtyOdoo17(packingCard, packingCard.todoQty!!)
            } else {
                setPackOperationQty(packingCard.packOperation, packingCard.packOperation.productQTY)
            }
            vm.tryValidate(mActivity)
        }

        builder.setOnDismissListener {
            passScan = null
        }

        val dialog = builder.create()
        // The positive listener is installed after show, replacing AlertDialog's automatic
        // dismiss. Each branch therefore dismisses the dialog itself, including the early return.
        dialog.setOnShowListener {
            val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setOnClickListener {
                Events.eventPackageManagement("manual_qty_edit_confirm")
                val qty = when {
                    // An empty field means 0, not "unchanged".
                    !ValueHelper.isEmpty(etQty.text) -> ValueHelper.dataToFloat(etQty.getText().toString())
                    else -> 0f
                }

                // Only exactly v17 takes this branch; other versions take the local update path
                // below.
                if (ErpService.getInstance().isV17) {
                    // Grouped lines cannot exceed the move's initial demand unless moving more is
                    // allowed. For example, with demand 10, entering 12 shows the snackbar and
                    // saves nothing.
                    if (vm.isGroupLines() && qty > packingCard.packOperation.initialDemandOfMove && !vm.isMoveMore()) {
                        showSnackbar(R.string.cannot_ship_more_items)
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                    val isPackageApplied = etPackage.getText().toString().isNotEmpty()
                    if (isPackageApplied) {
                        val packingItems = getPackingItems()
                        val companyRecord = getPackageId(etPackage, packingItems)
                        val companyId = companyRecord?.key

                        val opUpdates = getErpRecordOdoo17(packingCard.packOperation, qty, companyId)
                        // The server update runs first, then the reload, then validation, each in
                        // the previous step's callback.
                        vm.updateStockPicking(opUpdates) { vm.reloadPicking { vm.tryValidate(mActivity) } }
                    } else if (vm.isGroupLines()) {
                        // Grouped lines without a package change only the local card; nothing is
                        // sent to the server here.
                        setPackOperationQtyOdoo17(packingCard, qty)
                    } else {
                        val opUpdates = getErpRecordOdoo17(packingCard.packOperation, qty)
                        vm.updateStockPicking(opUpdates) { vm.reloadPicking { vm.tryValidate(mActivity) } }
                    }
                } else {
                    // Below v17 the quantity is stored locally first. handleApplyPackage then
                    // sends it again together with the package.
                    setPackOperationQty(packingCard.packOperation, qty)
                    if (etPackage.getText().toString().isNotEmpty()) {
                        handleApplyPackage(etPackage, qty, packingCard.packOperation)
                    } else {
                        vm.tryValidate(mActivity)
                    }
                }
                dialog.dismiss()
            }
        }

        // With the package field showing, the window pans to keep it in view. Otherwise the
        // keyboard is opened for the quantity field.
        if (packageLayout.visibility == View.VISIBLE) {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        dialog.show()

        // Prefills the quantity already done, using 0 when there is none. selectAll makes the
        // first keystroke replace it.
        val qty = if (vm.isGroupLines()) {
            packingCard.scannedDoneQty
        } else {
            packingCard.packOperation.doneQTY
        } ?: 0.0f

        etQty.setText(ValueHelper.floatToString(qty))
        etQty.setFocusable(true)
        etQty.setFocusableInTouchMode(true)
        etQty.requestFocus()
        etQty.selectAll()

        etPackage.setOnClickListener {
            showChoosePackageDialog(etPackage)
        }
    }

    /**
     * Nothing happens when the typed name does not resolve to a package. Otherwise one line update
     * carrying both the done quantity and result_package_id is written through the picking's lines
     * field.
     */
    private fun handleApplyPackage(etPackage: EditText, qty: Float, packOperation: PackOperation) {
        val packingItems = getPackingItems()
        getPackageId(etPackage, packingItems)?.let {
            val opUpdates = ArrayList<OE2ManyUpdateOperation>()
            val opRecord: ErpRecord = PackOperation(ErpRecord())
            opRecord[PackOperation.getFieldDoneQty()] = qty
            opRecord["result_package_id"] = it.key
            val updateOperation = OE2ManyUpdateOperation(packOperation.id, opRecord)
            opUpdates.add(updateOperation)
            val record = ErpRecord()
            record[StockPicking.getLinesIDField()] = opUpdates
            vm.updateStockPicking(record) { vm.reloadPicking { vm.tryValidate(mActivity) } }
        }
    }

    /**
     * Only card rows carry pack operations; title rows are dropped.
     */
    private fun getPackingItems(): List<PackOperation> {
        return adapter.getCurrentList().filterIsInstance<PackingLineItem.PackingLineCard>()
            .map { it.packOperation }
    }

    private fun getPackageId(etPackage: EditText, packItems: List<PackOperation>): ErpIdPair? {
        val name = etPackage.getText().toString()
        return vm.getPackageIdByName(name, packItems)
    }

    /**
     * The local record is changed and the whole list redrawn before the view model records the new
     * quantity.
     */
    private fun setPackOperationQty(packOperation: PackOperation, qty: Float) {
        packOperation.put(PackOperation.getFieldDoneQty(), qty)
        adapter.notifyDataSetChanged()
        vm.updatePackOperationQty(packOperation.id, qty)
    }

    /**
     * The card is copied with the new quantity rather than changed in place, and handed to the
     * adapter as a new item.
     */
    private fun setPackOperationQtyOdoo17(packingItem: PackingLineItem.PackingLineCard, qty: Float) {
        val newItem = packingItem.copy(scannedDoneQty = qty)
        incrementLine(newItem)
    }

    /**
     * Clears the arguments after the title is set. This is safe only because vm was built from
     * them earlier in onViewCreated.
     */
    private fun checkArgs() {
        val activity = this.mActivity
        if (activity is PackingActivity) {
            vm.stockPicking.sourceDocument?.let { if (it.isNotEmpty()) activity.setActionBarTitle(it) }
            activity.setActionBarSubTitle(vm.stockPicking.name)
        }
        val args = arguments
        args?.clear()
    }

    private fun printAction(action: Runnable?) {
        // Assumes the hosting activity is an AppCompatActivity; the cast throws otherwise.
        PrintHelper(mActivity as AppCompatActivity).choosePrintDialog(vm.stockPicking, action)
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK. The prefilled reference is set
     * before the watcher is attached, so only later typing or a scan fills trackingRef. The
     * AtomicReferences serve as mutable holders that the lambdas share.
     */
    internal fun showShippingInformationDialog(picking: StockPicking, isReload: Boolean) {
        Events.eventPackageManagement("shipping_information_dialog")
        val builder = AlertDialog.Builder(mActivity)
        val shippingInformationDialog = LayoutInflater.from(requireContext())
            .inflate(R.layout.edit_shipping_information_dialog, null)
        builder.setView(shippingInformationDialog)
        builder.setCancelable(false)
        val etCarrier = shippingInformationDialog.findViewById<EditText>(R.id.et_1)
        val etReference = shippingInformationDialog.findViewById<EditText>(R.id.et_2)
        val carrierId = AtomicReference<ErpId?>()
        val trackingRef = AtomicReference<String?>()

        picking.carrier?.value?.let {
            etCarrier.setText(it)
        }
        etReference.setText(picking.trackingRef)

        etCarrier.setOnClickListener {
            Events.eventPackageManagement("shipping_information_dialog_carrier")
            val dialog = ModelPickerDialogFragment.newInstance("delivery.carrier")
            dialog.setSinglePickerListener {
                Events.eventPackageManagement("shipping_information_dialog_carrier_selected")
                carrierId.set(it.id)
                etCarrier.setText(it.displayName)
            }
            dialog.show(mActivity.getSupportFragmentManager(), "Dialog")
        }

        etReference.addTextChangedListener(TrackingTextWatcher(trackingRef))

        val performValidateAction = Runnable {
            performValidate(picking, isReload)
        }

        builder.setPositiveButton(R.string.ok) { _, _ ->
            Events.eventPackageManagement("shipping_information_dialog_confirm")
            // Updates the shipping info only if the carrier or the reference was touched. Only
            // the touched keys are written. Validation runs after the update either way.
            if (carrierId.get() != null || trackingRef.get() != null) {
                val updateRecord = ErpRecord().apply {
                    trackingRef.get()?.let { put("carrier_tracking_ref", it) }
                    carrierId.get()?.let { put("carrier_id", it) }
                }
                vm.updateShippingInfo(picking.id, updateRecord) { performValidateAction.run() }
            } else {
                performValidateAction.run()
            }
        }
        // A scan while the dialog is open replaces the reference text, which passes through the
        // same text watcher.
        scanTrackingRefListener = Consumer { etReference.setText(it) }
        // Hardware key events reaching the dialog are forwarded to the reference field.
        builder.setOnKeyListener { _: DialogInterface?, _: Int, event: KeyEvent ->
            etReference.dispatchKeyEvent(event)
        }
        builder.setOnDismissListener {
            scanTrackingRefListener = null
        }
        builder.show()
    }

    /**
     * activeRequestCount rises before the request and falls in each callback, and
     * handleScannedCode drops scans while it is above zero. The first callback either reloads or
     * leaves the screen, depending on reload. The trailing callback always reloads.
     */
    internal fun performValidate(picking: StockPicking, reload: Boolean) {
        val runnable = Runnable {
            Events.eventPackageManagement("validate_finish")
            vm.activeRequestCount = vm.activeRequestCount - 1
            if (reload) {
                vm.reloadPicking(false)
            } else {
                finishValidate()
            }
        }
        vm.activeRequestCount = vm.activeRequestCount + 1
        val progressDialog = DialogUtil.showProgress(R.string.progress_loading)
        WarehouseService.shared().validateTransferStatus(
            mActivity, picking, progressDialog, runnable
        ) {
            vm.activeRequestCount = vm.activeRequestCount - 1
            vm.reloadPicking(false)
        }
    }

    /**
     * Shows the validated toast, then pops every back stack entry immediately until none remain.
     */
    private fun finishValidate() {
        vm.showToast(R.string.transfer_has_been_validated, listOf(vm.stockPicking.name))
        while (mActivity.getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            mActivity.getSupportFragmentManager().popBackStackImmediate()
        }
    }

    /**
     * Changed lines are shown at the top, so the list scrolls to position 0.
     */
    internal fun incrementLine(packingLineItem: PackingLineItem) {
        adapter.incrementLine(packingLineItem)
        binding.packingList.scrollToPosition(0)
    }

    /**
     * The dialog lives in the activity's fragment manager, where handleScannedCode finds it, and
     * it passes its key events to this fragment. Its close result comes back through the listener
     * registered in onCreate.
     */
    internal fun showConfirmPackagesDialog(packages: List<ErpIdPair>) {
        val dialog = ConfirmRecordsDialogFragment.newInstance(
            getString(R.string.confirm_packages), StockQuantPackage.getModel(),
            packages
        ) { _, _, event -> dispatchKeyEvent(event) }
        dialog.show(requireActivity().supportFragmentManager, "dialog")
    }

    /**
     * Whether the back press is consumed is decided by the view model.
     */
    override fun onBackPressed(): Boolean = vm.onBackPressed()

    companion object {
        const val ARG_MODEL = "arg_model"
        const val ARG_RECORD = "arg_record"

        @JvmStatic
        fun newInstance(picking: ErpRecord): PackingProcessingFragment {
            val fragment = PackingProcessingFragment()
            val args = Bundle()
            args.putSerializable(ARG_RECORD, picking)
            fragment.setArguments(args)
            return fragment
        }
    }
}
