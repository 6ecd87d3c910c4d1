/*
 * Runs a screen for returning the lines of one stock picking. It builds ReturnViewModel from the
 * picking id and type stored in the fragment arguments, shows the returnable lines through
 * StockReturnPickingLineAdapter, and passes scans and button taps to the view model together with
 * the adapter's current list. While the view exists, it collects four view-model flows: loading
 * state drives one shared progress dialog, screen actions update the list or the hosting activity,
 * locations refresh the return-location field, and the domain feeds its manual search. The ERP
 * version decides which controls are visible.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.EditReturnItemDialogBinding
import com.bririzo.merp.databinding.FragmentReturnBinding
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.util.ItemSearchTask
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.adapters.ReturnPickingLine
import com.bririzo.merp.ui.warehouse.adapters.StockReturnPickingLineAdapter
import com.bririzo.merp.ui.warehouse.domain.OdooVersionProvider
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.util.Config
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.launch

class ReturnFragment : BaseScannerFragment() {

    private lateinit var binding: FragmentReturnBinding
    /**
     * Null while no progress dialog is shown; the first Loading state creates it, later Loading
     * states reuse it, and NotLoading or Error dismisses it and resets this to null.
     */
    private var progressDialog: ProgressDialog? = null

    private val versionProvider: OdooVersionProvider = ErpService.getInstance()

    /**
     * The factory runs on first access of viewModel. The !! throws if the arguments are missing or
     * hold a value of another type, because the pre-Tiramisu `as?` cast yields null on a mismatch.
     */
    private val viewModel: ReturnViewModel by viewModels {
        val pickingId = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable(ARG_PICKING_ID, ErpIdPair::class.java)
            } else {
                args.getSerializable(ARG_PICKING_ID) as? ErpIdPair
            }
        }!!
        val pickingType = arguments?.let { args ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable(ARG_PICKING_TYPE, StockPickingType::class.java)
            } else {
                args.getSerializable(ARG_PICKING_TYPE) as? StockPickingType
            }
        }!!
        ReturnViewModel.getFactory(
            pickingId,
            pickingType,
            versionProvider
        )
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.menu_item_return)
    }

    /**
     * Lazy so it is created once and survives view recreation; tapping a line opens the quantity
     * dialog with that line and its adapter position.
     */
    private val returnPickingLineAdapter: StockReturnPickingLineAdapter by lazy {
        StockReturnPickingLineAdapter { line, position ->
            showQuantityDialog(line, position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first access of viewModel, so it is created here in onCreate; the arguments
        // from newInstance must already be set.
        mActivity.setActionBarSubTitle(viewModel.stockPicking.value)
        val configProvider = Config.Warehouse.configFactory.config(requireContext())
        // location profile
        val productScannerProfile = ItemSearchTask.SearchProfile(
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION,
            "stock.location", StockLocation.getFields(),
            configProvider.returnLocationsSettings
        )

        // Restricts location lookups to locations flagged as return locations.
        productScannerProfile.scannerSettings.updateDomain(OEDomain.eq("return_location", true))
        // The profile carries REQUEST_CODE_SCAN_SOURCE_LOCATION, so its results reach
        // processScanResult under that code and update the return location, not a product.
        setSearchProfile(mProductProfile, productScannerProfile)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned before initListeners and initFields, which both dereference
        // it.
        binding = FragmentReturnBinding.inflate(inflater, container, false)
        initListeners()
        initFields()
        return binding.root
    }

    @SuppressLint("RepeatOnLifecycleWrongUsage")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each collector runs while the view is at least STARTED and is cancelled when it drops
        // below that. It restarts on the next start, so a stopped screen handles no actions.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadingState.collect { loadingState ->
                    when (loadingState) {
                        is LoadingState.NotLoading -> {
                            progressDialog?.let { DialogUtil.hideDialog(it) }
                            progressDialog = null
                        }
                        is LoadingState.Loading -> {
                            // When a dialog is already open, only its message changes. For
                            // example, two Loading states in a row show one dialog with the second
                            // message.
                            progressDialog?.let { DialogUtil.setMessage(it, getString(loadingState.resId)) }
                                ?: run { progressDialog = DialogUtil.showProgress(loadingState.resId) }
                        }
                        is LoadingState.Error -> {
                            progressDialog?.let { DialogUtil.hideDialog(it) }
                            progressDialog = null
                            // An Error with a null resId only hides the dialog. Otherwise its args
                            // are spread into the format string of the shown message.
                            loadingState.resId?.let {
                                showWrongScan(getString(it, *loadingState.args.toTypedArray()))
                            }
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.returnScreenAction.collect { action ->
                    when(action) {
                        is ReturnScreenAction.SetAdapter -> returnPickingLineAdapter.submitList(action.productReturnMoves)

                        is ReturnScreenAction.FinishActivity -> {
                            // Hands the action's intent back to the caller as RESULT_OK before
                            // closing the activity.
                            mActivity.setResult(Activity.RESULT_OK, action.intent)
                            mActivity.finish()
                        }

                        is ReturnScreenAction.UpdateLine -> updateLine(action.line, action.position, action.quantity)

                        is ReturnScreenAction.ShowSnackBar -> showSnackbar(action.messageRes)

                        ReturnScreenAction.PlayWrongSound -> wrongScan()

                        ReturnScreenAction.PlayPositiveSound -> expectedBarcodeScan()
                    }
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.locations.collect { locations ->
                    updateReturnLocationButton(locations.returnLocation?.value ?: "")
                }
            }
        }

        lifecycleScope.launch {
            // Uses CREATED, unlike the other collectors, so domain updates are applied even while
            // the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.domainForReturnLocation.collect { domain ->
                    setReturnLocationDomain(domain)
                }
            }
        }

        // Called on every view creation, so the picking data is requested again after the view is
        // recreated.
        viewModel.getStockPickingReturn()
    }

    private fun setReturnLocationDomain(domain: Array<Any>) {
        // Manual search is wired only below version 18, which matches initFields hiding this field
        // on 18 and later.
        if (!versionProvider.isV18andHigher) {
            binding.returnLocation.setManualSearchListener("stock.location", domain) {
                viewModel.updateReturnLocation(ErpIdPair(it))
            }
        }
    }

    private fun updateReturnLocationButton(value: String) {
        binding.returnLocation.setName(value)
    }

    override fun processScanResult(barcode: String, code: Int, record: ErpRecord?) {
        // Delegates to the four-argument overload with no weight and drops its Boolean result.
        processScanResult(barcode, code, record, null)
    }

    override fun processScanResult(
        barcode: String,
        code: Int,
        record: ErpRecord?,
        weight: Float?,
    ): Boolean {
        // Every path returns true. A scan that arrives while the fragment is detached is dropped,
        // because getString and the view model need an attached fragment.
        if (!isAdded) {
            return true
        }
        // An unmatched barcode is reported with the scanned text in the message.
        if (record == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
            return true
        }
        // product profile, then location profile
        when (code) {
            // Product scans send the adapter's current lines, so the view model can match the
            // product against what is shown. Request codes other than these two are ignored.
            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> viewModel.applyProduct(record.id, returnPickingLineAdapter.currentList)
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION -> viewModel.updateReturnLocation(ErpIdPair(record))
        }
        return true
    }

    private fun initFields() {
        binding.returnLocation.setTitle(getString(R.string.return_location))

        // The return-location field is shown only below version 18. The Return All button below is
        // the reverse and appears only on 18 and later.
        binding.returnLocation.isVisible = !versionProvider.isV18andHigher

        binding.returnProductList.adapter = returnPickingLineAdapter
        binding.returnProductList.layoutManager = LinearLayoutManager(requireContext())

        binding.returnAllButton.isVisible = versionProvider.isV18andHigher

        // no Returns for Exchange button on version 18, nor on version 19+ for in/out pickings
        binding.returnForExchangeButton.isGone =
            versionProvider.isV18Only || (versionProvider.isV19andHigher && viewModel.isInOrOutType)
    }

    private fun initListeners() = with(binding) {
        cancelButton.setOnClickListener {
            mActivity.finish()
        }
        // Each action sends adapter.currentList, so quantities edited in the dialog, which live in
        // the adapter, are what the view model receives.
        returnButton.setOnClickListener {
            viewModel.actionReturn(returnPickingLineAdapter.currentList)
        }
        returnAllButton.setOnClickListener {
            viewModel.actionReturnAll(returnPickingLineAdapter.currentList)
        }
        returnForExchangeButton.setOnClickListener {
            viewModel.actionReturnForExchange(returnPickingLineAdapter.currentList)
        }
    }

    private fun showQuantityDialog(returnPickingLine: ReturnPickingLine, position: Int) {
        val adbView = EditReturnItemDialogBinding.inflate(LayoutInflater.from(mActivity)).also {
            it.tvTitle.text = returnPickingLine.name
            it.etQty.apply {
                setText(ValueHelper.getStringBeautyFormat(returnPickingLine.todoQuantity))
                requestFocus()
                selectAll()
            }
        }

        val dialog = AlertDialog.Builder(mActivity)
            .setView(adbView.root)
            .setPositiveButton(R.string.ok, null)
            .setNeutralButton(R.string.initial_qty, null)
            .create()
        // The buttons are created with null listeners and rebound once the dialog is shown. This
        // lets OK leave the dialog open on blank input, which the builder's own listener would not
        // allow, and getButton only returns the buttons after show.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Blank input does nothing and keeps the dialog open. Any other text is converted
                // with ValueHelper.dataToFloat.
                val qty = adbView.etQty.text.toString().takeIf { it.isNotBlank() }
                qty?.let {
                    updateLine(returnPickingLine, position, ValueHelper.dataToFloat(qty))
                    dialog.dismiss()
                }
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                updateLine(returnPickingLine, position, returnPickingLine.todoQuantity)
                dialog.dismiss()
            }
        }
        // Opens the soft keyboard together with the dialog so the selected quantity can be
        // overwritten at once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
    }

    private fun updateLine(
        returnPickingLine: ReturnPickingLine,
        position: Int,
        value: Float
    ) {
        // Quantities from the dialog and from the view model's UpdateLine actions both end up in
        // the adapter's incrementLine with the same line, position and value.
        returnPickingLineAdapter.incrementLine(returnPickingLine, position, value)
    }

    companion object {

        const val TAG = "ReturnFragment"
        const val EXTRA_RETURN_PICKING_DATA = "EXTRA_RETURN_PICKING_DATA"

        /**
         * These keys are shared by newInstance and the viewModel factory, so both must use the
         * same names.
         */
        private const val ARG_PICKING_ID = "PICKING_ID"
        private const val ARG_PICKING_TYPE = "ARG_PICKING_TYPE"

        /**
         * Stores both values as Serializable arguments, which the viewModel factory requires to be
         * present.
         */
        fun newInstance(pickingId: ErpIdPair, stockPickingType: StockPickingType) =
            ReturnFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_PICKING_ID, pickingId)
                    putSerializable(ARG_PICKING_TYPE, stockPickingType)
                }
            }
    }
}
