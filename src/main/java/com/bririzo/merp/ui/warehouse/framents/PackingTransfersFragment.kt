/*
 * Drives a package-management screen where the user either scans or searches for a transfer,
 * product, package, location or packaging, or browses a filtered list of transfers. Scans and menu
 * actions are turned into calls on PackingViewModel. Several coroutines started in onViewCreated
 * collect the view model's flows and draw the results: picking types, the pickings list, one-off
 * screen actions, whether the list or the scan prompt is shown, and loading progress. Opening a
 * single transfer replaces this fragment with PackingProcessingFragment. A fragment built with
 * newInstance carries a record and model name, which checkArgs applies once, after the picking
 * types have loaded.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPackingBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.adapters.StockPickingNewRecyclerAdapter
import com.bririzo.merp.ui.warehouse.adapters.TransferPickingListener
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.ProductPackaging
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.viewmodels.PackingScreenAction
import com.bririzo.merp.ui.warehouse.viewmodels.PackingViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.factories.PackingViewModelFactory
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper

import kotlinx.coroutines.launch

class PackingTransfersFragment : BaseScannerFragment() {

    /**
     * Assigned in onCreateView. The collectors started in onViewCreated read it, so it is already
     * set when they run.
     */
    private lateinit var binding: FragmentPackingBinding
    /**
     * Created through PackingViewModelFactory and scoped to this fragment. The scan, filter and
     * search state lives here, and the collectors below draw whatever it emits.
     */
    private val vm: PackingViewModel by viewModels { PackingViewModelFactory() }
    /**
     * Holds the first filter item that onCreateOptionsMenu finds. The filter dialog's dismiss
     * listener changes its icon. While it is null, that safe call does nothing.
     */
    private var menuFilter: MenuItem? = null
    /**
     * Keeps at most one progress dialog. It is created on the first Loading state, reused for
     * later Loading messages, and hidden and set back to null on NotLoading or Error.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Passes the scan on with no weight. The Boolean result is dropped.
     */
    override fun processScanResult(barcode: String, code: Int, record: ErpRecord?) {
        processScanResult(barcode, code, record, null)
    }

    /**
     * Returns true on every path, including when the fragment is detached or the barcode matched
     * nothing. The isAdded check keeps getString and view model calls from running while the
     * fragment is not attached.
     */
    override fun processScanResult(barcode: String, code: Int, record: ErpRecord?, weight: Float?): Boolean {
        if(!isAdded){
            return true
        }
        // A barcode that matched no record only shows an error naming that barcode. No view model
        // call is made.
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
            return true
        }
        // code is the kind of record the scanned barcode was recognized as
        when (code) {
            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> {
                Events.eventPackageManagement("scan_product")
                vm.applyProduct(record)
            }
            BaseScannerFragment.REQUEST_CODE_SCAN_DESTINATION_PACKAGE -> {
                Events.eventPackageManagement("scan_package")
                vm.applyStockQuantPackage(StockQuantPackage(record))
            }
            // A scanned transfer opens the processing screen directly, without going through the
            // list, and then resets which barcode is expected next.
            BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING -> {
                Events.eventPackageManagement("scan_stock_picking")
                openPackingProcessingFragment(record)
                expectedBarcodeScan()
            }
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION -> {
                Events.eventPackageManagement("scan_location")
                // Passes the location record on with the flag set to true, then resets which
                // barcode is expected next.
                vm.callSearchPackOperation(record, true)
                expectedBarcodeScan()
            }
            // Both packaging request codes are handled the same way. If the scanned packaging has
            // no product, nothing happens after the analytics event.
            BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE, BaseScannerFragment.REQUEST_CODE_SCAN_PACKAGING_TYPE_ODOO_15 -> {
                Events.eventPackageManagement("scan_packaging")
                ProductPackaging(record).product?.let {
                    vm.searchPickingsByProduct(it.key)
                }
            }
        }
        return true
    }

    /**
     * Whether the GS1 barcode carries a quantity, a weight or neither, the same product record
     * goes to applyProduct, and neither value is passed on. The expected scan is reset only when a
     * product was found.
     */
    override fun processGS1BarcodeResult(barcode: String?, results: GS1BarcodeWrapper) {
        Events.eventPackageManagement("scan_gs1")
        val product = results.product
        val qty = results.qty
        val weight = results.weight
        if(product != null){
            if(qty != null){
                vm.applyProduct(product.record)
            } else if(weight != null) {
                vm.applyProduct(product.record)
            } else {
                vm.applyProduct(product.record)
            }
            expectedBarcodeScan()
        } else {
            // barcode is nullable here, so the message may format a null in place of the barcode
            // text.
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
        }
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.title_package_management)
    }

    override fun scanWithCamera() {
        Events.eventPackageManagement("camera_scan")
        super.scanWithCamera()
    }

    /**
     * Sets up the search profiles and their settings before calling super.onScan(code), so the
     * scan is resolved against this screen's profile set and picking domains.
     */
    override fun onScan(code: String) {
        if(ErpService.getInstance().isV15AndHigher){
            setSearchProfile(
                mStockPickingProfileByName,
                mStockPickingProfile,
                mSourceProfile,
                mProductProfile,
                mDestinationPackageProfile,
                mPackagingTypeProfile,
                mPackagingTypeOdoo15Profile
            )
            // Only on servers at V15 or higher is the extra packaging profile added and given the
            // configured packaging settings.
            mPackagingTypeOdoo15Profile.scannerSettings = Config.Warehouse.configFactory.config(mActivity).packagingType
        } else {
            setSearchProfile(
                mStockPickingProfileByName,
                mStockPickingProfile,
                mSourceProfile,
                mProductProfile,
                mDestinationPackageProfile,
                mPackagingTypeProfile
            )
        }
        // On SaaS 18.2 and higher, the packaging profile keeps whatever scanner settings it
        // already has.
        if(!ErpService.getInstance().isVSaaS_18_2_AndHigher){
            mPackagingTypeProfile.scannerSettings = Config.Warehouse.configFactory.config(mActivity).packagingType
        }
        // The picking domain is fetched from the view model on every scan, so changes made between
        // scans are used. Both picking profiles get the same domain.
        mStockPickingProfile.scannerSettings.setDomainArray(vm.getDomainForPickings())
        mStockPickingProfileByName.scannerSettings.setDomainArray(vm.getDomainForPickings())

        super.onScan(code)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Lets this fragment add the packing menu that onCreateOptionsMenu inflates.
        setHasOptionsMenu(true)
        val view = FragmentPackingBinding.inflate(inflater, container, false)
        view.packingList.layoutManager = LinearLayoutManager(mActivity)
        view.packingList.isFocusable = false
        // This if/else is an expression: only the button it returns is made visible. Only the
        // camera button gets a click listener here.
        if (MerpEMDKProvider.isEMDKSupported()) {
            view.zebraScannerButton
        } else {
            view.scanButton.apply {
                setOnClickListener {
                    scanWithCamera()
                }
            }
        }.visibility = View.VISIBLE
        // Starting state: the scan prompt is shown, the list is hidden, and the validate button is
        // never shown on this screen.
        view.btnValidatePicking.visibility = View.GONE
        view.relativeLayout.visibility = View.VISIBLE
        view.packingList.visibility = View.GONE
        binding = view
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val companyIds = ErpService.getInstance().session.allowedCompaniesIds
        // A company domain is added only on V13 servers with a non-empty list of allowed
        // companies. For example, ids [1, 3] give one domain, company_id in [1, 3]. In every other
        // case no extra domain is sent.
        val extraDomains = if (ErpService.getInstance().isV13 && !ValueHelper.isEmpty(companyIds)) {
            listOf(OEDomain.`in`("company_id", companyIds))
        } else {
            emptyList()
        }
        //get values from preference
        val filterFromPreference = ErpPreference.getFavoriteFilterPackaging(mActivity)
        // A saved favorite filter replaces the view model's filter. If none is saved, the view
        // model's filter is kept.
        filterFromPreference?.let {
            vm.stockPickingFilter = it
        }
        vm.setListVisibility(false)
        vm.loadPickingTypes(extraDomains)
        mActivity.setActionBarSubTitle("")

        // Every collector runs under viewLifecycleOwner with repeatOnLifecycle(CREATED).
        // Collection stops when the view is destroyed and starts again with a new view, and each
        // collector works on the current binding.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.stockPickingTypesData
                    //apply the filter once the picking types are loaded
                    .collect {
                        // An empty list of types is ignored. Each non-empty emission applies the
                        // filter again, but checkArgs clears the arguments, so the record passed
                        // in is acted on only once.
                        if (it.isNotEmpty()) {
                            vm.applyFilter()
                            checkArgs()
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.stockPickingsData
                    //show the new list of pickings
                    .collect {
                        if (it.isEmpty()) {
                            // When the result is empty, the list is shown only if the fragment was
                            // created without arguments. After checkArgs the cleared Bundle is
                            // still non-null, so a fragment opened through newInstance keeps the
                            // list hidden.
                            binding.packingList.visibility = if(arguments == null) View.VISIBLE else View.GONE
                            showWrongScan(R.string.search_result_empty)
                        } else {
                            showPickings(it)
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.packingScreenAction
                    .collect { action ->
                        when (action) {
                            is PackingScreenAction.InvalidateMenu -> {
                                // Rebuilds the options menu, which runs onPrepareOptionsMenu and
                                // refreshes the filter icon.
                                mActivity.invalidateOptionsMenu()
                            }
                            is PackingScreenAction.ShowToast  -> {
                                // The action's args are spread into the format string, and isLong
                                // picks the toast duration.
                                Toast.makeText(
                                    mActivity,
                                    getString(action.resId, *action.args),
                                    if(action.isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                                ).show()
                            }
                            is PackingScreenAction.ExpectedBarcodeScan -> {
                                expectedBarcodeScan()
                            }
                            is PackingScreenAction.OpenPackingFilter -> {
                                // The dialog gets the types and the current filter from the
                                // action, not from the fragment's own state.
                                val searchDialog = StockPickingFilterDialogFragment.newInstance(action.isPackingMenu, action.pickingTypes)
                                searchDialog.setStockPickingFilter(action.stockPickingFilter)
                                searchDialog.setApplyFilterListener {
                                    Events.eventPackageManagement("apply_filter")
                                    // Once set, filterWasApplied keeps the filter icon filled,
                                    // both on dismiss and in onPrepareOptionsMenu.
                                    vm.filterWasApplied = true
                                }
                                searchDialog.setDismissListener {
                                    // Uses the same rule as onPrepareOptionsMenu: the icon is
                                    // filled when a filter was applied or a favorite filter is
                                    // saved.
                                    menuFilter?.setIcon(if (vm.filterWasApplied || ErpPreference.getFavoriteFilterPackaging(
                                            mActivity
                                        ) != null) R.drawable.ic_filter_white_filled else R.drawable.ic_filter_white
                                    )
                                    // Sets the toolbar as the support action bar again after the
                                    // dialog closes. The navigation view is set up again only when
                                    // the activity is an ErpBaseUserActivity.
                                    mActivity.setSupportActionBar(mActivity.findViewById<Toolbar>(R.id.toolbar))
                                    (mActivity as? ErpBaseUserActivity)?.initNavigationView()
                                }
                                searchDialog.show(mActivity.supportFragmentManager, TAG)
                            }
                            is PackingScreenAction.OpenPackingProcessingFragment -> {
                                openPackingProcessingFragment(action.picking)
                            }
                            is PackingScreenAction.ShowConfirmDialog -> {
                                // A button is added only when its label resolves to a string. The
                                // negative button is hidden when its label or resolved text is
                                // null. The OK and neutral buttons are simply not set in that
                                // case. Each button reports its result through action.onResult.
                                val data = action.confirmDialogData
                                DialogUtil.confirmDialog(mActivity)
                                    .setTitle(data.title.asString(mActivity))
                                    .setMessage(data.message.asString(mActivity))
                                    .apply {
                                        data.negativeLabel?.asString(mActivity)?.let { negativeStr ->
                                            setNegativeAction(negativeStr) {
                                                action.onResult.invoke(ConfirmDialogResult.NEGATIVE)
                                            }
                                        } ?: hideNegativeBtn()
                                        data.okLabel?.let {
                                            it.asString(mActivity)?.let { okStr ->
                                                setOkAction(okStr) {
                                                    action.onResult.invoke(ConfirmDialogResult.OK)
                                                }
                                            }
                                        }
                                        data.neutralLabel?.let {
                                            it.asString(mActivity)?.let { neutralStr ->
                                                setNeutralAction(neutralStr) {
                                                    action.onResult.invoke(ConfirmDialogResult.NEUTRAL)
                                                }
                                            }
                                        }
                                    }
                                    .show()
                            }
                            is PackingScreenAction.ShowChooseOneRecordDialog -> {
                                // The chosen entry is passed to positiveAction, and cancelling
                                // calls negativeAction.
                                val title = action.data.title
                                val names = action.data.names
                                DialogUtil.showChooseOneDialog(
                                    mActivity,
                                    title.asString(mActivity),
                                    names,
                                    { action.positiveAction.accept(it) },
                                    { action.negativeAction() }
                                )
                            }
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.listVisibilityState
                    .collect {
                        // The scan prompt and the list are always shown one at a time, never both,
                        // as the view model's Boolean decides.
                        if (it) {
                            binding.relativeLayout.visibility = View.GONE
                            binding.packingList.visibility = View.VISIBLE
                        } else {
                            binding.relativeLayout.visibility = View.VISIBLE
                            binding.packingList.visibility = View.GONE
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.loadingState
                    .collect { loadingState ->
                        when(loadingState){
                            is LoadingState.NotLoading -> {
                                if(progressDialog != null){
                                    DialogUtil.hideDialog(progressDialog!!)
                                    progressDialog = null
                                }
                            }
                            is LoadingState.Loading -> {
                                // While loading continues, the dialog that is already open gets
                                // the new message instead of a second dialog being stacked on top.
                                if(progressDialog != null){
                                    DialogUtil.setMessage(progressDialog!!, getString(loadingState.resId))
                                } else {
                                    progressDialog = DialogUtil.showProgress(loadingState.resId)
                                }
                            }
                            is LoadingState.Error -> {
                                // The dialog is hidden on every error. An error message is shown
                                // only when the error carries a resource id, formatted with its
                                // args.
                                if(progressDialog != null){
                                    DialogUtil.hideDialog(progressDialog!!)
                                    progressDialog = null
                                }
                                if(loadingState.resId != null){
                                    showWrongScan(
                                        getString(loadingState.resId, *loadingState.args.toTypedArray())
                                    )
                                }
                            }
                        }
                    }
            }
        }
    }

    override fun onDestroyView() {
        // Hides a progress dialog that may still be showing, so it does not stay up after its view
        // is gone.
        progressDialog?.let {
            DialogUtil.hideDialog(it)
        }
        super.onDestroyView()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.packing_menu, menu)
        val filterMenu = menu.findItem(R.id.menu_filter)
        // Only the first filter item found is kept. Menus inflated later do not replace it.
        if(menuFilter == null) {
            menuFilter = filterMenu
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    @Deprecated("Deprecated in Java")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // These actions are hidden on this screen. findItem may return null, so the safe calls
        // cover menus that lack them.
        menu.findItem(R.id.menu_put_in_pack)?.isVisible = false
        menu.findItem(R.id.menu_clear)?.isVisible = false
        menu.findItem(R.id.menu_print)?.isVisible = false
        menu.findItem(R.id.menu_filter)?.setIcon(if (vm.filterWasApplied || ErpPreference.getFavoriteFilterPackaging(requireActivity()) != null) R.drawable.ic_filter_white_filled else R.drawable.ic_filter_white)
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both handled items return true to consume the tap. Any other item goes to the
            // superclass.
            R.id.menu_search -> {
                Events.eventPackageManagement("search")
                openSearchFragment()
                return true
            }
            R.id.menu_filter -> {
                Events.eventPackageManagement("filter")
                vm.openFilter()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Opens a search screen over three models: transfers, products and packages. Each search takes
     * its domain from the view model for the key that was pressed. A chosen transfer opens its
     * processing screen. Any other model opens a new instance of this fragment, and checkArgs
     * applies that record. A null record or an empty model is ignored.
     */
    private fun openSearchFragment() {
        mActivity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.id_content,
                SelectionSearchFragment.newInstance(
                    { model, record ->
                        if (record != null && !ValueHelper.isEmpty(model)) {
                            if (model == "stock.picking") {
                                openPackingProcessingFragment(record)
                            } else {
                                openPackingFragment(record, model)
                            }
                        }
                    },
                    SelectionSearchFragment.SearchData(R.string.transfers, "stock.picking") { pressedKey ->
                        vm.getDomainForPickingSearch(pressedKey)
                    },
                    SelectionSearchFragment.SearchData(R.string.products, "product.product") { pressedKey ->
                        vm.getDomainForProduct(pressedKey)
                    },
                    SelectionSearchFragment.SearchData(R.string.packages_title, StockQuantPackage.getModel()) { pressedKey ->
                        vm.getDomainForStockQuantPackage(pressedKey)
                    },
                )
            )
            .addToBackStack(SEARCH_SCREEN_TRANSACTION)
            .commitAllowingStateLoss()
    }

    /**
     * Puts a new instance of this fragment, holding the chosen record and model, in place of the
     * content and on the back stack, so Back returns here.
     */
    private fun openPackingFragment(record: ErpRecord, modelName: String) {
        mActivity.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.id_content,
                newInstance(record, modelName),
                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Used by scans, search results, list taps and view model actions. Each call replaces the
     * content and adds an entry to the back stack.
     */
    private fun openPackingProcessingFragment(record: ErpRecord) {
        mActivity.supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.id_content,
                PackingProcessingFragment.newInstance(record),
                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
            )
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Builds a new adapter for every emitted list. It then rebuilds the menu and switches from the
     * scan prompt to the list.
     */
    private fun showPickings(list: List<StockPicking>) {
        binding.packingList.adapter = StockPickingNewRecyclerAdapter(
            ListType.PACKAGE_MANAGEMENT, mActivity, list, object : TransferPickingListener<StockPicking> {
                override fun onItemClick(item: StockPicking?) {
                    Events.eventPackageManagement("open_picking")
                    // A null item is ignored, so only a real picking opens the processing screen.
                    item?.let {
                        openPackingProcessingFragment(it)
                    }
                }
                override fun onPerformAction(item: StockPicking?, action: Int) {
                    //empty
                }
            }
        )
        mActivity.invalidateOptionsMenu()
        vm.setListVisibility(true)
    }

    companion object {
        const val SEARCH_SCREEN_TRANSACTION = "SEARCH_SCREEN_TRANSACTION"
        const val TAG = "PackingFragment.TAG"

        /**
         * Stores the record and model under the keys that checkArgs reads back.
         */
        @JvmStatic
        fun newInstance(record: ErpRecord, model: String): PackingTransfersFragment {
            return PackingTransfersFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("arg_record", record)
                    putString("arg_model", model)
                }
            }
        }
    }

    /**
     * Reads the arguments with the typed getSerializable on API 33 and higher, and with a safe
     * cast below that, so a value of the wrong type comes back as null. For example, model
     * "product.product" with record id 42 leads to searchPickingsByProduct(42). A model that
     * matches none of the three names does nothing.
     */
    private fun checkArgs(){
        val record: ErpRecord? = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("arg_record", ErpRecord::class.java)
            } else {
                it.getSerializable("arg_record") as? ErpRecord
            }
        }
        val modelName: String? = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("arg_model", String::class.java)
            } else {
                it.getSerializable("arg_model") as? String
            }
        }
        if(record != null && modelName != null) {
            if (modelName == "product.product") {
                vm.searchPickingsByProduct(record.id)
            } else if(modelName == "stock.picking") {
                vm.applyStockPicking(StockPicking(record))
            } else if(modelName == StockQuantPackage.getModel()){
                vm.applyStockQuantPackage(StockQuantPackage(record))
            }
        }
        // Clears the arguments after they are read, so later emissions of picking types do not
        // apply the same record again.
        arguments?.clear()
    }
}
