/*
 * Shows stock details for one product, location, package or lot, and routes each row action either
 * to the view model or to another screen. A record arrives from the launch arguments (on first
 * creation only), from a scan result, from the product picker or from a row callback. Each of
 * these goes to a view model apply method together with the QuickInfoSettingsData read at that
 * moment. While the view is STARTED, onViewCreated collects the view model's flows, which drive
 * the list, the progress dialog, toasts, screen actions and the internal transfer screen. Menu
 * items and back presses depend on which current data the view model holds.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentInfoBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BackListenerFragment
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.InstantInventoryActivity
import com.bririzo.merp.ui.warehouse.LocateRfidTagActivity
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity
import com.bririzo.merp.ui.warehouse.adapters.QuickInfoListItemRecyclerAdapter
import com.bririzo.merp.ui.warehouse.domain.StartInternalTransferData
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.QuickInfoListItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.QuickInfoScreenAction
import com.bririzo.merp.ui.warehouse.viewmodels.QuickInfoViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.factories.QuickInfoViewModelFactory
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.PrintHelper
import com.bririzo.merp.util.RfidTagData
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/**
 * Quick info: scan or pick a product, location, package or lot and see its stock, with the
 * actions the list rows offer (transfer, update, scrap, relocate, replenish, print, ...). The
 * launch extras of InfoActivity arrive as arguments and open their record at once.
 */
class InfoFragment : BaseScannerFragment(), QuickInfoListItemRecyclerAdapter.Listener,
    InfoActivity.IOBackPressed {

    /**
     * Scoped to this fragment, so it outlives configuration changes and keeps the shown record;
     * onCreate relies on this when it skips applyArguments on recreation.
     */
    internal val viewModel: QuickInfoViewModel by viewModels { QuickInfoViewModelFactory() }

    /**
     * Both are assigned in onCreateView and replaced for each new view; reading them before the
     * first onCreateView throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: FragmentInfoBinding
    internal lateinit var adapter: QuickInfoListItemRecyclerAdapter

    /**
     * At most one progress dialog exists at a time: showLoadingState reuses it for further Loading
     * states, and it is dropped on Error, NotLoading and onDestroyView.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Rebuilt from the context on every read, so each access sees the latest values; methods that
     * use it more than once copy it into a local first. Reading it while detached throws from
     * requireContext.
     */
    private val settings: QuickInfoSettingsData
        get() = QuickInfoSettingsData.fromContext(requireContext())

    /**
     * False when there are no arguments or the flag is missing; it switches on both RFID reading
     * and the adapter's locate option.
     */
    private val fromRfidQuickInfo: Boolean
        get() = arguments?.getBoolean(InfoActivity.FROM_RFID_QUICK_INFO) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true)
        setSearchProfile(mProductProfile, mSourceProfile, mSourcePackageProfile, mLotProfile)

        // A tag picked in the located tags dialog opens the locate screen.
        childFragmentManager.setFragmentResultListener(LocatedTagsDialogFragment.REQUEST_KEY, this) { _, bundle ->
            val item = bundle.getSerializable(LocatedTagsDialogFragment.ARG_RFID_TAG_ITEM) as? RfidTagItem
            // The as? casts give null for a missing or differently typed entry; an item wins over
            // raw tag data, and if both are null nothing opens.
            val data = bundle.getSerializable(LocatedTagsDialogFragment.ARG_RFID_TAG_DATA) as? RfidTagData
            when {
                item != null -> startActivity(LocateRfidTagActivity.newInstance(requireContext(), item))
                data != null -> startActivity(LocateRfidTagActivity.newInstance(requireContext(), data))
            }
        }

        // Changes applied in General information (InfoQuantFragment, opened on the activity's
        // fragment manager) are read again.
        mActivity.supportFragmentManager.setFragmentResultListener(InfoQuantFragment.ARG_REQUEST_TO_REFRESH_ADAPTER, this) { _, _ ->
            viewModel.reloadData(settings)
        }

        // Skipped on recreation because the view model still holds the record, so the arguments
        // are not applied a second time.
        if (savedInstanceState == null) applyArguments()
    }

    /**
     * Opens the record named by the launch arguments; a product also opens its forecast when
     * asked to.
     */
    private fun applyArguments() {
        // Only the first id found, in the order product, location, package, lot, is applied. For
        // example, arguments holding both a product and a location open only the product.
        val args = arguments ?: return
        val settings = settings
        (args.getSerializable(InfoActivity.PRODUCT_ID_EXTRA) as? ErpId)?.let { productId ->
            viewModel.applyProduct(productId, settings)
            // Only a product can open its forecast here; onOpenForecasted adds any picking id and
            // origin from the same arguments.
            if (args.getBoolean(InfoActivity.OPEN_FORECASTED_REPORT_EXTRA)) onOpenForecasted(productId)
            return
        }
        (args.getSerializable(InfoActivity.LOCATION_ID_EXTRA) as? ErpId)?.let {
            viewModel.applyLocation(it, settings)
            return
        }
        (args.getSerializable(InfoActivity.PACKAGE_ID_EXTRA) as? ErpId)?.let {
            viewModel.applyPackage(it, settings)
            return
        }
        (args.getSerializable(InfoActivity.LOT_ID_EXTRA) as? ErpId)?.let {
            viewModel.applyLot(it, settings)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentInfoBinding.inflate(inflater, container, false)
        // A new adapter is made for each view, with this fragment as the listener for every row
        // action.
        adapter = QuickInfoListItemRecyclerAdapter(this, showLocate = fromRfidQuickInfo)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        binding.scanButton.setOnClickListener { scanWithCamera() }
        binding.btnSearch.setOnClickListener {
            // A cancelled picker or a selection without a key changes nothing.
            ModelPickerDialogFragment.newInstance("product.product")
                .setModelPickerListener { selection -> selection?.key?.let { viewModel.applyProduct(it, settings) } }
                .show(mActivity.supportFragmentManager, "Dialog")
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // repeatOnLifecycle cancels every collector below when the view stops and starts them
        // again on the next start, so toasts, dialogs and screen changes happen only while the
        // view is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectQuickInfoData(this) }
                launch { collectStartInternalTransferState() }
                launch { viewModel.loadingState.collect { showLoadingState(it) } }
                launch { viewModel.quickInfoScreenAction.collect { handleScreenAction(it) } }
                launch {
                    viewModel.unpackState.collect {
                        // A package without a location shows an empty location in the message.
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.package_was_unpacked, it.pack.name, it.location?.value ?: ""),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Collected inline rather than in its own launch: collect suspends, so it has to
                // be the last statement of the block or the code after it would never run.
                viewModel.replenishState.collect {
                    // Replenishing moves the product from the nearest location holding it.
                    openInternalTransfer(
                        bundleOf(
                            InternalTransferFragment.ARG_PRODUCT_ID to it.productId,
                            InternalTransferFragment.ARG_SRC_LOCATION to it.nearestLocation,
                            InternalTransferFragment.ARG_DEST_LOCATION to it.location,
                            InternalTransferFragment.ARG_WAREHOUSE to it.warehouse,
                        )
                    )
                }
            }
        }
    }

    /**
     * The settings screen may have changed what the list shows, so the shown record is reloaded
     * when they differ.
     */
    override fun onResume() {
        super.onResume()
        val settings = settings
        val current = viewModel.currentQuickInfoData
        // Nothing is shown when current is null, so there is nothing to reload; otherwise a reload
        // happens only when the stored settings differ from the ones just read.
        if (current != null && current.quickInfoSettingsData != settings) viewModel.reloadData(settings)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog belongs to the old view; clearing the field makes showLoadingState create a
        // fresh one for the next view.
        DialogUtil.hideDialog(progressDialog)
        progressDialog = null
    }

    override fun getActionBarTitle(): String = getString(R.string.title_quick_info)

    /**
     * RFID reading is on only when the screen was opened from RFID quick info.
     */
    override fun isRfidEnabled(): Boolean = fromRfidQuickInfo

    override fun processScanResult(barcode: String?, requestCode: Int, result: ErpRecord?) {
        if (result == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
            return
        }
        val settings = settings
        // The request code decides which model wraps the record; an unknown code is reported as a
        // barcode with no match.
        when (requestCode) {
            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> viewModel.applyProduct(ProductVariant(result), settings)
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION -> viewModel.applyLocation(StockLocation(result), settings)
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_PACKAGE -> viewModel.applyPackage(StockQuantPackage(result), settings)
            BaseScannerFragment.REQUEST_CODE_SCAN_LOT -> viewModel.applyLot(StockProductionLot(result), settings)
            else -> showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
        }
    }

    /**
     * Tags read while the located tags dialog is open go to the dialog.
     */
    override fun handleRfidTagData(list: List<RfidTagData>) {
        // The dialog is looked up by the tag that onLocate shows it under, in the child fragment
        // manager.
        val dialog = childFragmentManager.findFragmentByTag(LOCATED_TAGS_DIALOG) as? LocatedTagsDialogFragment
        if (dialog != null) {
            // runOnUiThread makes the dialog update on the main thread, whichever thread delivered
            // the tags.
            requireActivity().runOnUiThread { dialog.onRfidTagData(list) }
        } else {
            super.handleRfidTagData(list)
        }
    }

    /**
     * Back first clears a shown record, then leaves the screen.
     */
    override fun onBackPressed(): Boolean {
        // Returning false leaves the back press unhandled, so the host goes on with it; true means
        // it was used to clear the record.
        if (viewModel.currentQuickInfoData == null) return false
        viewModel.resetData()
        return true
    }

    fun setVisibilityList(isVisible: Boolean) {
        // The list and the scan prompt exclude each other: when one is visible, the other is
        // hidden.
        binding.recyclerView.visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.scanButton.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding.scanLabel.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    fun resetScreen() {
        adapter.submitList(emptyList())
        // Invalidating the menu runs onPrepareOptionsMenu again, so record-specific items hide
        // after a reset.
        mActivity.invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Items are always added; onPrepareOptionsMenu then hides the ones that have no current
        // record to act on.
        menu.add(Menu.NONE, R.id.menu_print, Menu.NONE, R.string.toolbar_group_print)
        menu.add(Menu.NONE, R.id.menu_moves_history, Menu.NONE, R.string.history)
        menu.add(Menu.NONE, R.id.menu_unpack, Menu.NONE, R.string.unpack_label)
        menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.action_settings)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Print needs any record, history needs a product and unpack needs a package; settings
        // stays visible.
        menu.findItem(R.id.menu_print)?.isVisible = viewModel.currentQuickInfoData != null
        menu.findItem(R.id.menu_moves_history)?.isVisible = viewModel.currentProductData != null
        menu.findItem(R.id.menu_unpack)?.isVisible = viewModel.currentPackageData != null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_print -> viewModel.printData(null)
            R.id.menu_moves_history -> viewModel.currentProductData?.let {
                openScreen(ProductHistoryFragment.newInstance(it.product))
            }
            // Unpacking runs only after confirmation, and its result comes back through
            // unpackState as a toast.
            R.id.menu_unpack -> DialogUtil.confirmDialog(requireContext())
                .setMessage(R.string.confirm_unpack_message)
                .setOkAction(Runnable { viewModel.unpack(settings) })
                .show()
            // When the user returns from settings, onResume reloads the record if the settings
            // changed.
            R.id.menu_settings -> startActivity(WarehouseSettingsActivity.newInstance(requireContext(), StockPickingZone.INFO))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showLoadingState(state: LoadingState) {
        when (state) {
            is LoadingState.Loading -> {
                val dialog = progressDialog
                // A Loading state that arrives while a dialog is already shown only changes its
                // message, so successive steps never stack dialogs.
                if (dialog != null) {
                    DialogUtil.setMessage(dialog, getString(state.resId))
                } else {
                    progressDialog = DialogUtil.showProgress(state.resId, mActivity)
                }
            }
            is LoadingState.Error -> {
                DialogUtil.hideDialog(progressDialog)
                progressDialog = null
                // An error without a resource id only closes the dialog; otherwise its args fill
                // the string's format arguments.
                state.resId?.let { showWrongScan(getString(it, *state.args.toTypedArray())) }
            }
            LoadingState.NotLoading -> {
                DialogUtil.hideDialog(progressDialog)
                progressDialog = null
            }
        }
    }

    private fun handleScreenAction(action: QuickInfoScreenAction) {
        when (action) {
            is QuickInfoScreenAction.OpenGeneralInfoScreen ->
                openScreen(InfoQuantFragment.newInstance(action.quant, action.product))
            is QuickInfoScreenAction.OpenGeneralInfoScreenForLot ->
                openScreen(InfoQuantFragment.newInstance(action.product, action.lot))
            is QuickInfoScreenAction.ShowConfirmSnackbar -> {
                // Stays until it is dismissed with OK, because it is indefinite.
                val snackbar = Snackbar.make(binding.root, action.stringResId, Snackbar.LENGTH_INDEFINITE)
                snackbar.setAction(R.string.ok) { snackbar.dismiss() }.show()
            }
            is QuickInfoScreenAction.OpenPutawayProductsInLocationScreen ->
                DialogUtil.showListDialog(requireContext(), action.products.map { it.value })
            is QuickInfoScreenAction.LoadViewAndPrint ->
                PrintHelper(mActivity).loadViewAndPrint(action.model, action.id, viewModel.finishAction, settings.fastPrinting)
        }
    }

    /**
     * Continues with an internal transfer of the quant picked in the list.
     */
    internal fun startInternalTransfer(data: StartInternalTransferData) {
        // Unlike replenishment, this carries the quant's lot, package and owner, and gives no
        // destination.
        openInternalTransfer(
            bundleOf(
                InternalTransferFragment.ARG_PRODUCT_ID to data.productId,
                InternalTransferFragment.ARG_SRC_LOCATION to data.location,
                InternalTransferFragment.ARG_LOT_ID to data.lot,
                InternalTransferFragment.ARG_PACKAGE_ID to data.pack,
                InternalTransferFragment.ARG_OWNER to data.owner,
                InternalTransferFragment.ARG_WAREHOUSE to data.warehouse,
            )
        )
    }

    private fun openInternalTransfer(args: Bundle) {
        // addToBackStack makes back return to this screen. commitAllowingStateLoss commits even
        // after state is saved, at the risk of losing the transaction if the activity is restored.
        mActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.id_content, InternalTransferFragment().apply { arguments = args }, BackListenerFragment.TAG_BACK_LISTENER)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    private fun openScreen(fragment: Fragment) {
        mActivity.supportFragmentManager.beginTransaction()
            .replace(R.id.id_content, fragment, fragment.javaClass.name)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * The same screen serves inventory and scrap, chosen by isScrap; a row without a product
     * passes a null product id.
     */
    private fun openInstantInventory(isScrap: Boolean, quantData: QuickInfoListItem.QuantData) {
        startActivity(
            InstantInventoryActivity.newInstance(
                requireContext(), isScrap, quantData.product?.key,
                quantData.location, quantData.pack, quantData.owner, quantData.lot
            )
        )
    }

    private fun showRelocateDialog(companyId: ErpId?, onConfirm: (ErpId, ErpId?, String?) -> Unit) {
        RelocateDialogFragment.newInstance(companyId, object : RelocateDialogFragment.Listener {
            override fun onConfirm(locationId: ErpId?, packageId: ErpId?, reason: String?) {
                // A confirmation without a location is dropped; package and reason may be null.
                locationId?.let { onConfirm(it, packageId, reason) }
            }
        }).show(mActivity.supportFragmentManager, "dialog")
    }

    override fun onOpenLot(lotId: ErpId) = viewModel.applyLot(lotId, settings)

    override fun onOpenLocation(locationId: ErpId) = viewModel.applyLocation(locationId, settings)

    override fun onOpenPackage(packageId: ErpId) = viewModel.applyPackage(packageId, settings)

    override fun onOpenProduct(productId: ErpId) = viewModel.applyProduct(productId, settings)

    override fun onProductDetails() {
        viewModel.currentProductData?.let {
            // The cast to StockQuantity? tells the compiler which newInstance overload to call for
            // the null first argument.
            openScreen(InfoQuantFragment.newInstance(null as StockQuantity?, it.product))
        }
    }

    override fun onOpenForecasted(productId: ErpId) {
        // Picking id and origin come from the launch arguments and are null when the screen was
        // not opened with them.
        val args = arguments
        openScreen(
            ForecastedReportFragment.newInstance(
                productId,
                viewModel.currentProductData?.product,
                args?.getSerializable(InfoActivity.PICKING_ID_EXTRA) as? ErpId,
                args?.getString(InfoActivity.PICKING_ORIGIN_EXTRA)
            )
        )
    }

    override fun onOpenProductImage(productId: ErpId, imageLarge: String?) {
        ProductImageDialogFragment.newInstance(productId, imageLarge)
            .show(mActivity.supportFragmentManager, "dialog")
    }

    override fun onLocate(productId: ErpId, lotId: ErpId?) {
        val dialog = LocatedTagsDialogFragment.newInstance(productId, lotId)
        // While the dialog has focus, key presses still go through this fragment's
        // dispatchKeyEvent.
        dialog.keyListener = DialogInterface.OnKeyListener { _, _, event -> dispatchKeyEvent(event) }
        // It is shown under LOCATED_TAGS_DIALOG so that handleRfidTagData can find it and pass it
        // the tag reads.
        dialog.show(childFragmentManager, LOCATED_TAGS_DIALOG)
    }

    override fun onLotDetails() = viewModel.openGeneralInfoForLot()

    override fun onUpdateProductBarcode() {
        // The field starts with the current barcode, or empty when no product is shown.
        DialogUtil.showEditTextDialog(requireContext())
            .setTitle(R.string.warhouse_set_barcode)
            .setEditText(viewModel.currentProductData?.product?.barcode ?: "")
            .setOkAction(R.string.warhouse_update_button) { barcode: String -> viewModel.updateBarcode(barcode, settings) }
            .show()
    }

    override fun onUpdateProductQuantity(productId: ErpId) {
        // The null location, package, owner and lot make this a product-level update.
        startActivity(InstantInventoryActivity.newInstance(requireContext(), false, productId, null, null, null, null))
    }

    override fun onTransferItem(quantData: QuickInfoListItem.QuantData) {
        // A row missing its product or its location starts no transfer.
        val productId = quantData.product?.key ?: return
        val location = quantData.location ?: return
        viewModel.startInternalTransfer(ErpRecord(location), productId, quantData.lot, quantData.pack, quantData.owner)
    }

    override fun onUpdateQuantity(quantData: QuickInfoListItem.QuantData) = openInstantInventory(false, quantData)

    override fun onStockQuantityDetails(quantId: ErpId) = viewModel.openGeneralInfoScreen(quantId)

    override fun onRelocateQuant(quantId: ErpId, companyId: ErpId?) {
        showRelocateDialog(companyId) { locationId, packageId, reason ->
            viewModel.relocateQuant(quantId, locationId, packageId, reason)
        }
    }

    override fun onRelocateLocation(companyId: ErpId?) {
        showRelocateDialog(companyId) { locationId, packageId, reason ->
            viewModel.relocateLocation(locationId, packageId, reason)
        }
    }

    override fun onRelocateProductFromParentLocation(parentLocationId: ErpId, productId: ErpId, companyId: ErpId?) {
        showRelocateDialog(companyId) { locationId, packageId, reason ->
            viewModel.relocateQuantsFromParentLocation(productId, parentLocationId, locationId, packageId, reason)
        }
    }

    override fun onReplenishAction() = viewModel.replenish()

    override fun onReplenishProduct(productId: ErpId) {
        ReplenishDialogFragment.newInstance(productId).show(mActivity.supportFragmentManager, "dialog")
    }

    override fun openListOfPutawayRulesLocations(productId: ErpId, categoryId: ErpId?) =
        viewModel.loadPutawayLocationsInProduct(productId, categoryId)

    override fun openListOfPutawayRulesProducts(locationId: ErpId) =
        viewModel.loadPutawayProductsInLocation(locationId)

    override fun onClickPackageType(packageId: ErpId, packageType: ErpIdPair?) {
        // A cancelled picker leaves the package type unchanged.
        ModelPickerDialogFragment.newInstance("stock.package.type", true)
            .setModelPickerListener { selection -> selection?.let { viewModel.updatePackageType(packageId, it) } }
            .show(mActivity.supportFragmentManager, "Dialog")
    }

    override fun onClickShippingWeight(packageId: ErpId, shippingWeight: Float) {
        // Input that does not parse gives null from toFloatOrNull and updates nothing; for example
        // "2.5" gives 2.5f, while "2,5" or an empty field is ignored. The field starts with the
        // current weight, so 3.0f shows as "3.0".
        DialogUtil.showEditTextDialog(requireContext())
            .setTitle(R.string.shipping_weight)
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .setEditText(shippingWeight.toString())
            .setOkAction(R.string.warhouse_update_button) { weight: String ->
                weight.toFloatOrNull()?.let { viewModel.updateShippingWeight(packageId, it) }
            }
            .show()
    }

    override fun onScrap(quantData: QuickInfoListItem.QuantData) = openInstantInventory(true, quantData)

    private companion object {
        // Shared by onLocate, which shows the dialog under this tag, and handleRfidTagData, which
        // looks it up.
        const val LOCATED_TAGS_DIALOG = "LocatedTagsDialogFragment"
    }
}
