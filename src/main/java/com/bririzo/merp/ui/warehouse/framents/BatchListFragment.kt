/*
 * Shows a paged, searchable list of picking batches or waves for the one ListType passed in the
 * fragment arguments. The view model is built from that type and the default shared preferences.
 * Its items flow is submitted to a paging adapter, and the adapter's load states drive the swipe
 * indicator and the choice between the list and the empty message. Filters reach the view model
 * from four places: a child dialog (as a fragment result), a popup of presets, the toolbar search
 * view and scanned barcodes. Row actions either call the view model or open the detail activity.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.LoadState
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentListBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.PickingWaveCreationActivity
import com.bririzo.merp.ui.warehouse.PickingWavesDetailActivity
import com.bririzo.merp.ui.warehouse.WarehouseSettingsActivity
import com.bririzo.merp.ui.warehouse.adapters.BatchPickingItemAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilter
import com.bririzo.merp.ui.warehouse.model.BatchPickingFilterPreset
import com.bririzo.merp.ui.warehouse.model.BatchPickingItem
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.ui.warehouse.viewmodels.BatchListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * Scanner base hooks are overridden below so that a scanned code becomes a search query rather
 * than a record lookup.
 */
class BatchListFragment : BaseScannerFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; read it through binding.
     */
    private var _binding: FragmentListBinding? = null

    /**
     * Null until onCreateOptionsMenu first runs, and replaced each time the menu is rebuilt, so
     * every use goes through a safe call.
     */
    private var searchView: SearchView? = null

    internal val viewModel: BatchListViewModel by viewModels {
        // The factory runs on first access to viewModel. The !! means the fragment must be made
        // with newInstance (or have ARG_LIST_TYPE set), or that first access throws.
        val type = requireArguments().getSerializableCompat<ListType>(ARG_LIST_TYPE)!!
        val pref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        BatchListViewModel.getFactory(pref, type)
    }

    /**
     * Created with the fragment rather than the view, so the same adapter outlives view recreation
     * and is attached to each new RecyclerView in onCreateView.
     */
    internal val adapter = BatchPickingItemAdapter(object : BatchPickingItemAdapter.Listener {
        override fun onItemClicked(item: BatchPickingItem) {
            Events.eventBatchList("start")
            viewModel.startBatch(item)
        }

        override fun onDetailsClicked(item: BatchPickingItem) {
            Events.eventBatchList("details")
            // Opens the detail screen with startNow left false, while a row tap goes through
            // viewModel.startBatch instead.
            startBatch(item.id)
        }

        override fun onDoneClicked(item: BatchPickingItem) {
            Events.eventBatchList("validate")
            // The assigned-user check runs in the fragment's lifecycleScope and is cancelled when
            // the fragment is destroyed.
            lifecycleScope.launch { collectAssignedUserCheck(item) }
        }

        override fun onPrintClicked(item: BatchPickingItem) {
            Events.eventBatchList("print")
            viewModel.printWave(item.id)
        }
    })

    /**
     * Throws if read before onCreateView or after onDestroyView. The collectors below run only
     * while the view lifecycle is at least CREATED.
     */
    internal val binding: FragmentListBinding get() = _binding!!

    /**
     * The result callback is empty; the cluster setting that controls the create button is read
     * again in onResume when the fragment returns.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)

        // Registered on childFragmentManager because the filter dialog is shown with
        // childFragmentManager below. A result with no filter under the key is ignored.
        childFragmentManager.setFragmentResultListener(
                "BatchPickingFilterDialogFragment.REQUEST_KEY_BATCH_PICKING_FILTER", this
        ) { _, result ->
            val filter = result.getSerializableCompat<BatchPickingFilter>(
                    "BatchPickingFilterDialogFragment.ARG_BATCH_PICKING_FILTER"
            )
            if (filter != null) {
                viewModel.applyBatchPickingFilter(filter)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        mActivity.setSupportActionBar(binding.toolbar)
        // Exactly one of the two scan buttons is made visible, chosen by EMDK support.
        if (MerpEMDKProvider.isEMDKSupported()) binding.zebraScannerButton.isVisible = true
        else binding.scanButton.isVisible = true

        binding.linearFilter.isVisible = true
        binding.textViewStateLabel.isGone = true
        binding.linearFilter.setOnClickListener {
            Events.eventBatchList("filter")
            // The dialog is seeded with the current preset and filter, and its choice comes back
            // through the listener set in onCreate.
            BatchPickingFilterDialogFragment
                    .newInstance(
                            viewModel.batchPickingPresetValue,
                            viewModel.batchPickingFilterValue
                    )
                    .show(childFragmentManager, "dialog")
        }

        // The position in this list is used as the menu item id and mapped back by index in the
        // click listener. For example, tapping the third entry gives itemId 2, which selects
        // IN_PROGRESS.
        val orderedFilterPresets = listOf(
                BatchPickingFilterPreset.ASSIGN_TO_ME,
                BatchPickingFilterPreset.ALL,
                BatchPickingFilterPreset.IN_PROGRESS,
                BatchPickingFilterPreset.DRAFT
        )
        val popupMenu = PopupMenu(requireContext(), binding.linearState, Gravity.END)
        orderedFilterPresets.forEachIndexed { index, preset ->
            popupMenu.menu.add(Menu.NONE, index, Menu.NONE, preset.label)
        }
        popupMenu.setOnMenuItemClickListener { menuItem ->
            val selected = orderedFilterPresets[menuItem.itemId]
            when (selected) {
                BatchPickingFilterPreset.ASSIGN_TO_ME -> Events.eventBatchList("state_assign_to_me")
                BatchPickingFilterPreset.ALL -> Events.eventBatchList("state_all")
                BatchPickingFilterPreset.IN_PROGRESS -> Events.eventBatchList("state_in_progress")
                BatchPickingFilterPreset.DRAFT -> Events.eventBatchList("state_draft")
            }
            viewModel.applyBatchPickingFilterPreset(selected)
            // Returning true marks the popup click as handled.
            true
        }
        binding.linearState.setOnClickListener {
            Events.eventBatchList("click_state")
            popupMenu.show()
        }

        binding.emptyDataMessage.setText(R.string.empty_list_message_for_batch)

        binding.list.apply {
            setHasFixedSize(true)
            val mLayoutManager = LinearLayoutManager(requireContext())
            layoutManager = mLayoutManager
            isFocusable = false
            adapter = this@BatchListFragment.adapter
        }

        binding.swipeContainer.setColorSchemeColors(
                resources.getColor(R.color.action_bar),
                Color.WHITE
        )

        binding.swipeContainer.setOnRefreshListener {
            Events.eventBatchList("refresh")
            // Reloads the paging data from scratch; loadStateFlow then turns the spinner on and
            // off.
            adapter.refresh()
        }
        // This is only the initial state. onResume recomputes visibility with more rules and
        // overrides it.
        binding.createFab.visibility = if (viewModel.listType == ListType.PICKING_WAVE) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.createFab.setOnClickListener {
            Events.eventBatchList("create")
            val type = viewModel.listType
            // Only CLUSTER_PICKING uses batch mode; every other list type, BATCH_PICKING included,
            // opens creation in picking-wave mode.
            val mode = if (viewModel.listType == ListType.CLUSTER_PICKING) {
                WaveCreationMode.MODE_BATCH_PICKING
            } else {
                WaveCreationMode.MODE_PICKING_WAVE
            }

            startActivityForResult(
                PickingWaveCreationActivity.newInstance(
                    requireContext(),
                    mode,
                    type
                ),
                ListFragment.RELOAD_CODE
            )
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collector is launched in the fragment scope but runs inside repeatOnLifecycle on
        // the view lifecycle. Collection stops when the view is destroyed and restarts for the
        // next view.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeStateViewStringRes()
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                adapter.loadStateFlow.collect {
                    // Only the refresh load drives the swipe indicator. An Error state clears it
                    // like NotLoading.
                    when (it.refresh) {
                        is LoadState.Loading -> {
                            // Only the refresh load sets the indicator, so appending further pages
                            // leaves it unchanged.
                            binding.swipeContainer.isRefreshing = true
                        }

                        is LoadState.NotLoading, is LoadState.Error -> {
                            binding.swipeContainer.isRefreshing = false
                        }
                        else -> Unit
                    }
                    // The checks run in order of precedence: any loading shows the list, an empty
                    // finished load shows the message, and a refresh error shows the message. For
                    // example, refresh NotLoading, append endOfPaginationReached and itemCount 0
                    // gives the empty message.
                    if (it.refresh is LoadState.Loading || it.append is LoadState.Loading) {
                        binding.emptyDataMessage.isVisible = false
                        binding.list.isVisible = true
                    } else if (it.append.endOfPaginationReached && adapter.itemCount == 0) {
                        binding.list.isVisible = false
                        binding.emptyDataMessage.isVisible = true
                    } else if (it.refresh is LoadState.Error) {
                        binding.emptyDataMessage.isVisible = true
                        binding.list.isVisible = false
                    } else {
                        binding.emptyDataMessage.isVisible = false
                        binding.list.isVisible = true
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                adapter.onPagesUpdatedFlow.collect {
                    // Runs only while resumed with the search view expanded. It makes the activity
                    // call onCreateOptionsMenu again, which re-inflates the menu and replaces
                    // searchView.
                    if (isResumed) {
                        searchView?.takeIf { !it.isIconified }?.also {
                            requireActivity().invalidateOptionsMenu()
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // collectLatest cancels the previous submitData when a newer PagingData arrives,
                // so the adapter always follows the latest generation.
                viewModel.items.collectLatest(adapter::submitData)
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeBatchListScreenAction()
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                collectLoadingState()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the menu on return if the search view was left expanded, as the page-update
        // collector does.
        if (searchView?.isIconified == false) {
            requireActivity().invalidateOptionsMenu()
        }

        val reusablePackagesEnabled = WHTransferSettings.getInstance(requireContext(), StockPickingZone.CLUSTER_PICKING).isReusablePackagesForClusterEnabled
        // Visible only for types other than BATCH_TRANSFERS and PICKING_WAVE, and also hidden for
        // CLUSTER_PICKING when reusable packages are enabled. For example, CLUSTER_PICKING with
        // the setting on is GONE, while BATCH_PICKING is VISIBLE. The setting is always read from
        // the CLUSTER_PICKING zone.
        val isCreateFABVisible = viewModel.listType != ListType.BATCH_TRANSFERS && viewModel.listType != ListType.PICKING_WAVE && !(viewModel.listType == ListType.CLUSTER_PICKING && reusablePackagesEnabled)
        binding.createFab.visibility = if (isCreateFABVisible) View.VISIBLE else View.GONE

    }

    override fun onDestroyView() {
        // Cleared before super so the fragment holds no reference to the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops any items already in the menu before inflating this fragment's own menu, so
        // repeated invalidation does not duplicate them.
        menu.clear()
        inflater.inflate(R.menu.picking_wave_list_menu, menu)
        searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView?.run {
            queryHint = getString(R.string.search_title)
            isIconified = true
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every keystroke updates the query, trimmed, with null becoming an empty
                    // string. Returning false leaves the default SearchView behaviour in place.
                    viewModel.updateSearchQuery(newText?.trim()?.toString().orEmpty())
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submit is consumed with no further action because the query was already
                    // applied on each text change.
                    return true
                }
            })
        }
        searchView?.setOnSearchClickListener {
            Events.eventBatchList("search")
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.warehouse_settings_menu -> {
                Events.eventBatchList("settings")
                // BATCH_PICKING maps to the PICKING_WAVE zone and PICKING_WAVE maps to
                // WAVE_PICKING. Every other type uses CLUSTER_PICKING.
                val stockPickingZone = when (viewModel.listType) {
                    ListType.BATCH_PICKING -> StockPickingZone.PICKING_WAVE
                    ListType.PICKING_WAVE -> StockPickingZone.WAVE_PICKING
                    else -> StockPickingZone.CLUSTER_PICKING
                }
                settingsLauncher.launch(WarehouseSettingsActivity.newInstance(
                    requireContext(),
                    stockPickingZone,
                    null,
                    true
                ))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getActionBarTitle(): String {
        return when (viewModel.listType) {
            ListType.BATCH_PICKING -> getString(R.string.title_picking_waves_button)
            ListType.PICKING_WAVE -> getString(R.string.title_picking_wave_button)
            else -> getString(R.string.title_cluster_picking_main_menu)
        }
    }

    override fun scanWithCamera() {
        Events.eventBatchList("camera_scan")
        super.scanWithCamera()
    }

    override fun onScan(code: String?) {
        // Remove group separators from code
        val barcode = code?.trim()?.let {
            when {
                it.endsWith("\u001d") -> it.replace("\u001d", "")
                else -> it
            }
        } ?: return
        // Handled in a main-dispatcher coroutine in lifecycleScope, so a scan that arrives after
        // the fragment is destroyed is dropped.
        lifecycleScope.launch(Dispatchers.Main) {
            handleScannedCode(barcode)
        }
    }

    override fun handleScannedCode(code: String?) {
        // Only these two menu commands reach the base class. Any other non-null code becomes a
        // search query, with the second argument true, unlike typed queries.
        if (code == "O-CMD.MAIN-MENU" || code == "O-CMDMAIN-MENU") {
            super.handleScannedCode(code)
            return
        }
        if (code != null) {
            Events.eventBatchList("scan_query")
            viewModel.updateSearchQuery(code.trim(), true)
        }
    }

    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) {
        // Do nothing
    }

    /**
     * Passes the list type on so the detail screen works in the same mode as this list.
     */
    internal fun startBatch(batchId: ErpId, startNow: Boolean = false) {
        startActivity(PickingWavesDetailActivity.newInstance(
            requireContext(),
            batchId.longValue(),
            startNow,
            viewModel.listType
        ))
    }

    /**
     * Uses the typed getSerializable on API 33 and later and an untyped cast before that. On the
     * older path, a value of the wrong type yields null instead of throwing.
     */
    private inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getSerializable(key, T::class.java)
        else @Suppress("DEPRECATION") (getSerializable(key) as? T)

    companion object {

        private const val ARG_LIST_TYPE = "arg_list_type"

        @JvmStatic
        fun newInstance(listType: ListType) = BatchListFragment().apply {
            // The only place in this class that sets ARG_LIST_TYPE, which the viewModel factory
            // requires.
            arguments = bundleOf(ARG_LIST_TYPE to listType)
        }
    }
}
