/*
 * Shows the warehouse operation (picking) types and opens ListActivity with a stock-picking list
 * in one of four ways: tapping a type, scanning a barcode, submitting a search, or passing a type
 * or picking as creation arguments. The view model's operationsItemData stream drives the loading
 * view, the swipe refresh, the empty message and the adapter. Every ListActivity launch goes
 * through listActivityLauncher, and its result reloads the picking types. Creation arguments are
 * read only on a fresh start, so recreating the fragment does not launch the list again.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentWarehouseOperationsBinding
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.scan.ElementStrings
import com.bririzo.merp.ui.scan.util.BarcodeUtil
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.warehouse.ListActivity
import com.bririzo.merp.ui.warehouse.SettingsZoneActivity
import com.bririzo.merp.ui.warehouse.adapters.WarehouseOperationAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseOperationsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.UiState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class WarehouseOperationsFragment : BaseScannerFragment() {

    private lateinit var binding: FragmentWarehouseOperationsBinding

    private val viewModel: WarehouseOperationsViewModel by viewModels { WarehouseOperationsViewModel.Factory }
    /**
     * This is registered in a field initializer, so it exists before the fragment is created, as
     * the Activity Result API requires. The result code and data are ignored, and any return from
     * ListActivity triggers a reload.
     */
    private val listActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.reloadPickingTypes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The takeIf on a null savedInstanceState limits this to first creation, so a
        // configuration change does not reopen the list. If both extras are present, both launches
        // happen: the type first, then the picking.
        arguments?.takeIf { savedInstanceState == null }?.let { args ->
            val stockPickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and above the typed getSerializable is used. Older releases use the
                // untyped call, and the safe cast turns a value of the wrong type into null, so
                // nothing is launched.
                args.getSerializable(
                    "WarehouseOperationsActivity.EXTRA_STOCK_PICKING_TYPE",
                    StockPickingType::class.java
                )
            } else {
                args.getSerializable("WarehouseOperationsActivity.EXTRA_STOCK_PICKING_TYPE") as? StockPickingType
            }
            stockPickingType?.also {
                transferToPickingTypeScreen(it)
            }
        }

        arguments?.takeIf { savedInstanceState == null }?.let { args ->
            val stockPicking = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable(
                    "WarehouseOperationsActivity.EXTRA_STOCK_PICKING",
                    StockPicking::class.java
                )
            } else {
                args.getSerializable("WarehouseOperationsActivity.EXTRA_STOCK_PICKING") as? StockPicking
            }
            stockPicking?.also {
                transferToPickingTypeScreen(it)
            }
        }

        // Without this, the fragment never receives onCreateOptionsMenu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWarehouseOperationsBinding.inflate(inflater, container, false)

        mActivity.setSupportActionBar(binding.toolbar)

        binding.pickingTypesList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            // This works even though warehouseOperationAdapter is declared further down. All
            // property initializers run during construction, which comes before onCreateView.
            adapter = warehouseOperationAdapter
            isFocusable = false
            ViewCompat.setNestedScrollingEnabled(this, true)
        }

        binding.loadingView.setOnReloadClickListener {
            viewModel.reloadPickingTypes()
        }

        binding.swipeContainer.run {
            setColorSchemeColors(resources.getColor(R.color.action_bar), Color.WHITE)
            setOnRefreshListener {
                viewModel.reloadPickingTypes()
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // repeatOnLifecycle is tied to the view lifecycle, so collection ends when the view is
            // destroyed. onViewCreated then starts a fresh collector for the new view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // collectLatest cancels the handling of an older state as soon as a newer one
                // arrives.
                viewModel.operationsItemData.collectLatest { operationData ->
                    when (operationData) {
                        is UiState.Error -> {
                            binding.loadingView.stopLoading(true)
                            // The refresh spinner is cleared on errors too, so a failed
                            // pull-to-refresh does not keep spinning.
                            binding.swipeContainer.isRefreshing = false
                        }

                        is UiState.Loading -> binding.loadingView.startLoading()

                        is UiState.Success -> {
                            binding.loadingView.stopLoading(false)
                            binding.swipeContainer.isRefreshing = false

                            // The message shows only when the preference reports no allowed
                            // operations and the list is empty. For example, if the preference is
                            // true and the list is empty, the message stays hidden.
                            binding.warehouseEmptyMessage.isVisible = ErpPreference
                                .getHasAllowedWarehouseOperations(requireContext()).not()
                                    && operationData.value.isEmpty()

                            warehouseOperationAdapter.submitList(operationData.value)
                        }
                    }
                }
            }
        }

        // A load is requested every time a view is created, not only on first creation.
        viewModel.reloadPickingTypes()
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.label_warehouse_operations)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first removes items already in the menu before menu_search is inflated.
        menu.clear()
        inflater.inflate(R.menu.menu_search, menu)

        // The settings entry is added only while getGlobalVentorSetting returns null.
        if (ErpPreference.getGlobalVentorSetting(requireContext()) == null){
            menu.add(0, MENU_ITEM_SETTING, 0, getString(R.string.action_settings))
        }

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        searchView?.run {
            queryHint = getString(R.string.search_title)
            isIconified = true
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    query?.also {
                        // Typed queries are lowercased with the default locale. Scanned codes
                        // reach searchOperation trimmed but not lowercased.
                        val searchQuery = it.lowercase(Locale.getDefault())

                        Events.eventOperationTypes("manual_search")

                        searchOperation(searchQuery)
                    }
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ITEM_SETTING) {
            val intent = Intent(requireContext(), SettingsZoneActivity::class.java)
            // The settings screen gets flags that the view model derives for pack and pick.
            intent.putExtra("pack", viewModel.isPackContains())
            intent.putExtra("pick", viewModel.isPickContains())
            startActivity(intent)

            Events.eventOperationTypes("menu_settings")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onScan(code: String?) {
        // Short-circuit order matters here. applyWorkstationIfMatched sees the raw code first,
        // even null, and a match consumes the scan. Only after that does a null code end
        // processing.
        if (BarcodeUtil.applyWorkstationIfMatched(mActivity, code)
            || code == null
        ) {
            return
        }

        val trimmedCode = code.trim()
        // The barcode lookup and the following launch run in a coroutine on the main dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            // If the barcode matches a picking type, that type's list is opened. Otherwise the
            // code falls through to a search across all known picking types.
            viewModel.getPickingTypeByBarcode(trimmedCode)?.also {
                transferToPickingTypeScreen(it)
                Events.eventOperationTypes("scan_operation_type")
            } ?: run {
                searchOperation(trimmedCode)
                Events.eventOperationTypes("scan_operation")
            }
        }
    }

    /**
     * This is a deliberate no-op, because this screen handles all scans in onScan.
     */
    override fun processScanResult(barcode: String?, barcodeType: Int, record: ErpRecord?) = Unit

    /**
     * A tapped item opens the list scoped to every loaded picking type id, with the tapped item
     * passed along.
     */
    private val warehouseOperationAdapter = WarehouseOperationAdapter {
        listActivityLauncher.launch(
            ListActivity.newInstance(
                requireActivity(),
                ListType.STOCK_PICKING,
                viewModel.pickingTypeIds.map { it.longValue() }.toLongArray(),
                it
            )
        )
    }

    /**
     * Unlike a search, this scopes the list to the single id of the given type.
     */
    private fun transferToPickingTypeScreen(stockPickingType: StockPickingType) {
        listActivityLauncher.launch(
            ListActivity.newInstance(
                requireActivity(),
                ListType.STOCK_PICKING,
                arrayListOf(stockPickingType.id),
                stockPickingType
            )
        )
    }

    private fun transferToPickingTypeScreen(stockPicking: StockPicking) {
        listActivityLauncher.launch(
            ListActivity.newInstance(
                requireActivity(),
                ListType.STOCK_PICKING,
                stockPicking
            )
        )
    }

    /**
     * When the view model has no picking type ids, nothing is launched and no event is logged.
     */
    private fun searchOperation(searchQuery: String) {
        var searchQuery = searchQuery
        val pickingTypeIds = viewModel.pickingTypeIds
        pickingTypeIds.takeIf {
            it.isNotEmpty()
        }?.also {
            // Drop the "]C1" symbology identifier prefix sent by some scanners
            if (searchQuery.startsWith("]C1")) {
                Events.eventOperationTypes("scan_code_with_]C1")
                // The startsWith check guarantees the prefix is at the start, so replaceFirst
                // removes only that prefix. For example, "]C1ABC" becomes "ABC".
                searchQuery = searchQuery.replaceFirst("]C1", "")
            }
            if (isGS1Barcode(searchQuery)) {
                val wrapper = GS1BarcodeWrapper(ElementStrings.parse(searchQuery))
                // After GS1 parsing, the product field is preferred, then the package field. If
                // neither is present, the search proceeds with an empty query.
                searchQuery = wrapper.productField ?: wrapper.packageField ?: ""
            }

            Events.eventOperationTypes("search_operation")

            listActivityLauncher.launch(
                ListActivity.newInstance(
                    requireActivity(),
                    ListType.STOCK_PICKING,
                    it.map { id -> id.longValue() }.toLongArray(),
                    searchQuery
                )
            )
        }
    }

    companion object {
        private const val MENU_ITEM_SETTING = 12

        @JvmOverloads
        fun newInstance(
            stockPickingType: StockPickingType? = null,
            stockPicking: StockPicking? = null
        ): WarehouseOperationsFragment {
            return WarehouseOperationsFragment().apply {
                arguments = Bundle().apply {
                    stockPickingType?.also {
                        putSerializable(
                            "WarehouseOperationsActivity.EXTRA_STOCK_PICKING_TYPE",
                            it
                        )
                    }

                    stockPicking?.also {
                        putSerializable(
                            "WarehouseOperationsActivity.EXTRA_STOCK_PICKING",
                            it
                        )
                    }
                }
            }
        }
    }
}
