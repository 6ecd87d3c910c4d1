/*
 * Assembles stock transfers into a wave, and in batch mode a source location too, and then saves
 * or starts that wave. Picker dialogs, camera or hardware scans and list removals are passed to
 * the view model. Four view model flows (loading state, list items, screen state and one-shot
 * actions) are collected and drawn into the binding and the host toolbar. Build the fragment
 * through newInstance, because the view model factory reads both arguments from that bundle and
 * throws if the list type is missing.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPickingWaveBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.scan.model.BarcodeSettings
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.ListActivity
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListItem
import com.bririzo.merp.ui.warehouse.adapters.CreateWaveListRecyclerAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.viewmodels.PickingWaveCreationViewModel
import com.bririzo.merp.ui.warehouse.viewmodels.factories.PickingWaveCreationViewModelFactory
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.launch

class PickingWaveCreationFragment : BaseScannerFragment() {

    /**
     * The factory lambda runs lazily on the first access to viewModel, which is in onCreateView.
     * requireArguments throws if no bundle was set, and the !! throws if the list type entry is
     * absent or is not a ListType.
     */
    private val viewModel: PickingWaveCreationViewModel by viewModels {
        val listType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable(ARG_LIST_TYPE, ListType::class.java)!!
        } else {
            (requireArguments().getSerializable(ARG_LIST_TYPE) as? ListType)!!
        }

        // CLUSTER_PICKING maps to the CLUSTER_PICKING zone and PICKING_WAVE maps to WAVE_PICKING.
        // Every other list type falls through to the PICKING_WAVE zone, which selects which
        // transfer settings are read below.
        val wHStocks = when (listType) {
            ListType.CLUSTER_PICKING -> StockPickingZone.CLUSTER_PICKING
            ListType.PICKING_WAVE -> StockPickingZone.WAVE_PICKING
            else -> StockPickingZone.PICKING_WAVE
        }

        // The mode argument is honoured only when isAddBoxesBeforeCluster is on, and a missing
        // argument still gives MODE_PICKING_WAVE. For example, MODE_BATCH_PICKING passed while
        // that setting is off yields MODE_PICKING_WAVE.
        val creationMode = if (WHTransferSettings.getInstance(requireContext(), wHStocks).getClusterPickingSettings(mActivity).isAddBoxesBeforeCluster) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable(ARG_CREATION_MODE, WaveCreationMode::class.java) ?: WaveCreationMode.MODE_PICKING_WAVE
            } else {
                requireArguments().getSerializable(ARG_CREATION_MODE) as? WaveCreationMode ?: WaveCreationMode.MODE_PICKING_WAVE
            }
        } else {
            WaveCreationMode.MODE_PICKING_WAVE
        }

        PickingWaveCreationViewModelFactory(
            creationMode,
            listType,
        )
    }

    /**
     * Built at construction, so it outlives any single view. A removal goes to the view model,
     * which re-emits createWaveListItems, and the collector in onViewCreated then resubmits the
     * list.
     */
    private val adapter = CreateWaveListRecyclerAdapter(object : CreateWaveListRecyclerAdapter.Listener {
        override fun onRemove(item: CreateWaveListItem) {
            Events.eventBatchCreate("remove_transfer")
            viewModel.removeItem(item)
        }
    })

    /**
     * When set, this consumes non-null barcodes in onScan before any search profile is configured.
     */
    private var scanHandler: ((String) -> Unit)? = null
    /**
     * Assigned in onCreateView, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var binding: FragmentPickingWaveBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPickingWaveBinding.inflate(inflater, container, false)
        // Batch picking relabels the save button and shows location search. The screen state
        // collector later overrides these visibilities.
        if (viewModel.waveCreationMode == WaveCreationMode.MODE_BATCH_PICKING) {
            binding.saveWaveButton.setText(R.string.btn_label_save)
            binding.btnSearchLocation.visibility = View.VISIBLE
        }
        binding.btnSearchTransfer.visibility = View.VISIBLE
        // Zebra devices with EMDK get the hardware scanner button; all other devices get a camera
        // scan button.
        if (MerpEMDKProvider.isEMDKSupported()) {
            binding.zebraScannerButton.visibility = View.VISIBLE
        } else {
            binding.scanButton.visibility = View.VISIBLE
            binding.scanButton.setOnClickListener {
                scanWithCamera()
            }
        }
        binding.pickingRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.pickingRecyclerView.apply {
            isFocusable = false
            adapter = this@PickingWaveCreationFragment.adapter
        }
        binding.btnSearchLocation.setOnClickListener {
            Events.eventBatchCreate("choose_location")
            // Opens a stock.location picker limited by the view model's location domain, and wraps
            // the chosen record in StockLocation.
            ModelPickerDialogFragment.newInstance("stock.location", viewModel.domainForLocationSearch).setSinglePickerListener {
                Events.eventBatchCreate("selected_location")
                viewModel.applyLocation(StockLocation(it))
            }.show(requireActivity().supportFragmentManager, null)
        }
        binding.btnSearchTransfer.setOnClickListener {
            Events.eventBatchCreate("choose_transfers")
            // The third argument is true only in MODE_PICKING_WAVE. A null single result is
            // ignored; a null multiple result becomes an empty list after null entries are
            // filtered out.
            ModelPickerDialogFragment.newInstance("stock.picking",
                viewModel.domainForPickingsSearch, viewModel.waveCreationMode == WaveCreationMode.MODE_PICKING_WAVE)
                .setSinglePickerListener {
                    Events.eventBatchCreate("selected_single_transfer")
                    if (it != null) {
                        viewModel.applyPicking(StockPicking(it))
                    }
                }.setMultiplePickerListener {
                    Events.eventBatchCreate("selected_multiple_transfers")
                    viewModel.applyPickings(it?.filterNotNull()?.map { x -> StockPicking(x) }.orEmpty())
                }.show(requireActivity().supportFragmentManager, null)
        }
        // Start and save share startWave and differ only in its flag: true here, false for save.
        binding.startProcessWave.setOnClickListener {
            Events.eventBatchCreate("start")
            viewModel.startWave(true)
        }
        binding.saveWaveButton.setOnClickListener {
            Events.eventBatchCreate("save")
            viewModel.startWave(false)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each flow gets its own coroutine, so a slow collector does not block the others.
        // Collection stops when the view is destroyed and restarts for a new view.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadingState.collect {
                    when (it) {
                        is LoadingState.Error -> {
                            binding.loadingView.visibility = View.GONE
                            // An error with no resId only hides the loading view; otherwise its
                            // args fill the string's format placeholders.
                            it.resId?.let { id -> showWrongScan(getString(id, *it.args.toTypedArray())) }
                        }
                        is LoadingState.Loading -> {
                            binding.loadingView.visibility = View.VISIBLE
                        }
                        LoadingState.NotLoading -> {
                            binding.loadingView.visibility = View.GONE
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.createWaveListItems.collect {
                    // The callback runs after the diff is applied, so the scroll targets the new
                    // list, and it is skipped when the list is empty.
                    adapter.submitList(it) {
                        if (adapter.currentList.isNotEmpty()) {
                            binding.pickingRecyclerView.scrollToPosition(0)
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pickingWaveCreationScreenState.collect { state ->
                    if (MerpEMDKProvider.isEMDKSupported()) {
                        binding.zebraScannerButton.visibility = if (state.scanButtonVisible) View.VISIBLE else View.GONE
                    } else {
                        binding.scanButton.visibility = if (state.scanButtonVisible) View.VISIBLE else View.GONE
                    }

                    binding.labelStatus.visibility = if (state.labelStatusVisible) View.VISIBLE else View.GONE
                    // A null text clears the label instead of leaving the previous status visible.
                    state.labelStatusText?.let { binding.labelStatus.setText(it) } ?: binding.labelStatus.setText(null)
                    binding.startProcessWave.visibility = if (state.startProcessWaveButtonVisible) View.VISIBLE else View.GONE
                    binding.startProcessWave.isEnabled = state.startProcessWaveButtonEnabled
                    binding.saveWaveButton.visibility = if (state.saveWaveButtonVisible) View.VISIBLE else View.GONE
                    binding.saveWaveButton.isEnabled = state.saveWaveButtonEnabled
                    binding.btnSearchLocation.visibility = if (state.btnSearchLocationVisible) View.VISIBLE else View.GONE
                    binding.btnSearchTransfer.visibility = if (state.btnSearchTransferVisible) View.VISIBLE else View.GONE

                    // The title and subtitle are applied only when the host is an
                    // ErpBaseUserActivity with a toolbar; a null value clears the field.
                    val mActivity = requireActivity()
                    if (mActivity is ErpBaseUserActivity) {
                        mActivity.toolBar?.let { toolBar ->
                            state.toolbarTitle?.let { toolBar.setTitle(it) } ?: toolBar.setTitle(null)
                            state.toolbarSubtitle?.let { toolBar.setSubtitle(it) } ?: toolBar.setSubtitle(null)
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.screenAction.collect { action ->
                    when (action) {
                        // Single-shot actions: a scan prompt, or navigation away from this screen.
                        PickingWaveCreationScreenAction.ExpectedBarcodeScan -> {
                            expectedBarcodeScan()
                        }
                        is PickingWaveCreationScreenAction.StartListActivity -> {
                            val intent = ListActivity.newInstance(
                                requireActivity(),
                                action.listType
                            )
                            // CLEAR_TOP removes the activities above an existing ListActivity in
                            // the task, so the user returns to the list rather than stacking a new
                            // one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            requireActivity().startActivity(intent)
                        }
                        is PickingWaveCreationScreenAction.StartPickingWaveDetailsActivity -> {
                            // Opens the new wave's details and finishes the host, so Back does not
                            // return to the creation screen.
                            var intent = PickingWavesDetailActivity.newInstance(requireActivity(), action.waveId, true, action.listType)
                            requireActivity().startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                }
            }
        }
    }

    override fun scanWithCamera() {
        Events.eventBatchCreate("camera_scan")
        super.scanWithCamera()
    }

    /**
     * Order matters: a registered handler takes the barcode first. Otherwise the search profile is
     * chosen from the view model's scanMode before super.onScan runs the lookup that ends in
     * processScanResult.
     */
    override fun onScan(barcode: String?) {
        scanHandler?.let {
            if (barcode != null) {
                it.invoke(barcode)
                return@onScan
            }
        }
        setNameSearch(false)
        if (viewModel.scanMode == CreateWaveScanMode.SCAN_STOCK_PICKING) {
            // Transfers are searched by origin or name under a copy of the pickings domain, so the
            // profile does not share the view model's array.
            val clusterSettings = BarcodeSettings("origin|name")
            clusterSettings.updateDomain(*viewModel.domainForPickingsSearch.copyOf())
            mStockPickingProfile.scannerSettings = clusterSettings
            setSearchProfile(mStockPickingProfile)
        } else {
            setSearchProfile(mSourceProfile)
        }
        super.onScan(barcode)
    }

    /**
     * A null match shows a not-found message with the barcode. Otherwise the request code selects
     * location or transfer, and any other code is ignored.
     */
    override fun processScanResult(barcode: String?, model: Int, bestResult: ErpRecord?) {
        if (bestResult == null) {
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
            return
        }
        when (model) {
            // location result
            BaseScannerFragment.REQUEST_CODE_SCAN_SOURCE_LOCATION -> {
                Events.eventBatchCreate("scan_location")
                viewModel.applyLocation(StockLocation(bestResult))
            }
            // picking result
            BaseScannerFragment.REQUEST_CODE_SCAN_STOCK_PICKING -> {
                Events.eventBatchCreate("scan_picking")
                viewModel.applyPicking(StockPicking(bestResult))
            }
        }
    }

    /**
     * Returns false; the toolbar text is set by the screen state collector instead.
     */
    override fun shouldRewriteTitle(): Boolean = false

    /**
     * Turns a scanner discard into a back press through the activity's dispatcher and reports it
     * as handled.
     */
    override fun handleDiscardAction(): Boolean {
        Events.eventBatchCreate("scan_discard")
        mActivity.onBackPressedDispatcher.onBackPressed()
        return true
    }

    companion object {

        const val TAG = "PickingWaveCreationFragment"

        private const val ARG_CREATION_MODE = "arg_creation_mode"
        private const val ARG_LIST_TYPE = "arg_list_type"

        /**
         * The only shown place that writes the two arguments read by the view model factory.
         */
        @JvmStatic
        fun newInstance(mode: WaveCreationMode, listType: ListType): PickingWaveCreationFragment {
            val fragment = PickingWaveCreationFragment()

            val args = Bundle()
            args.putSerializable(ARG_CREATION_MODE, mode)
            args.putSerializable(ARG_LIST_TYPE, listType)
            fragment.arguments = args

            return fragment
        }
    }
}
