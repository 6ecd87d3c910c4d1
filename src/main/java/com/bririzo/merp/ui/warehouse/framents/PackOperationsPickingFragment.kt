/*
 * Shows one list of a stock picking's pack operations: the ones still to pick, or the completed
 * ones, depending on a boolean argument. newInstance stores that flag and the picking id in the
 * arguments, and the picking id is the key used to fetch a StockPickingDetailsViewModel from
 * GlobalViewModelProvider. Once the view exists, the fragment collects the view model's list
 * state, toggles the loading view and builds a new adapter on each success. Taps on rows become
 * view model calls or InfoActivity launches, and are refused with a toast once the picking is done
 * or cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentOperationPackOperationsBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.StockPickingDetailsActivity
import com.bririzo.merp.ui.warehouse.adapters.StockMoveAdapter
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel
import com.bririzo.merp.util.UiState
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch

class PackOperationsPickingFragment : BaseFragment() {

    /**
     * When true, the list holds operations still to pick and taps open them. When false, it holds
     * completed operations, and taps may reset a quantity or unpack a package.
     */
    private var showNotProcessed = false
    private lateinit var binding: FragmentOperationPackOperationsBinding
    override fun shouldRewriteTitle(): Boolean = false

    // View model is keyed by the picking id passed in the arguments
    private val viewModel: StockPickingDetailsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // On API 33 and up the typed getSerializable overload is used; older versions use the
        // untyped one with a safe cast. The outer cast to ErpId throws if the arguments or the id
        // are missing, so the fragment must be created through newInstance.
        val pickingId = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                it.getSerializable(ARG_PICKING_ID, ErpId::class.java)
            else
                it.getSerializable(ARG_PICKING_ID) as? ErpId
        } as ErpId
        GlobalViewModelProvider(null)
            .get(ViewModelKey(StockPickingDetailsViewModel::class.java, pickingId)) as StockPickingDetailsViewModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments were set, and getBoolean returns false when
        // the key is absent.
        showNotProcessed = requireArguments().getBoolean(ARG_SHOW_AS_TODO)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentOperationPackOperationsBinding.inflate(inflater, container, false)
        binding.pickingList.layoutManager = LinearLayoutManager(mActivity)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Collection runs while the view lifecycle is at least CREATED, so updates still
            // arrive while the fragment is stopped. It ends when the view is destroyed, and a
            // recreated view launches a new collector.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.stockPickingListItems.collect {
                    when (it) {
                        is UiState.Success -> {
                            binding.loadingView.isVisible = false
                            displayData(it.data)
                        }

                        is UiState.Error -> {
                            // On error the spinner is hidden and the previous adapter stays in
                            // place.
                            binding.loadingView.isVisible = false
                        }

                        is UiState.Loading -> {
                            binding.loadingView.isVisible = true
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Makes the host activity rebuild its options menu each time this fragment resumes.
        requireActivity().invalidateOptionsMenu()
    }
    fun displayData(stockPickingListItems: StockPickingListItems) {
        val data =
            if (showNotProcessed)
                stockPickingListItems.operationsToPick
            else
                stockPickingListItems.completeOperations

        // A new adapter replaces the old one on every successful emission.
        binding.pickingList.adapter = StockMoveAdapter(
            mActivity,
            data,
            showNotProcessed,
            false,
            object : StockMoveAdapter.ClickListener {

            override fun onItemClick(packOperation: PackOperation?) {
                // Operations with no picking are ignored.
                if (packOperation != null && packOperation.picking != null) {
                    val picking = viewModel.pickingValue
                    // A finished or cancelled picking cannot be edited. The toast names the
                    // picking's current state through that state's string resource.
                    if (picking.isDone || picking.isCanceled) {
                        Toast.makeText(
                            mActivity,
                            getString(
                                R.string.process_cancelled_transfer_msg,
                                getString(picking.state.getResource())
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // In to-do mode a tap opens the operation. In completed mode it resets the
                    // line's quantity only when the service reports V11 or higher and the picking
                    // is not an immediate transfer; otherwise the tap does nothing.
                    if (showNotProcessed) {
                        viewModel.openItem(packOperation)
                    } else if (ErpService.getInstance()
                            .isV11AndHigher && !picking.isImmediateTransfer
                    ) {
                        viewModel.resetQtyLine(packOperation)
                    }
                }
            }

            override fun onPackageClick(stockPackageLevel: StockPackageLevel?) {
                stockPackageLevel?.let {
                    // Package taps skip the done or cancelled check that applies to operation
                    // taps.
                    if (showNotProcessed) viewModel.openItem(it)
                    else viewModel.askUnpackPackage(it)
                }
            }
            override fun onTransferToQuickInfoBtnClick(packOperation: PackOperation?) {
                packOperation?.let {
                    // Request code 1 here differs from REQUEST_CODE_FORECASTED_REPORT. Both
                    // launches start from the activity, so results go to the activity's handler.
                    mActivity.startActivityForResult(
                        InfoActivity.newInstance(
                            mActivity,
                            it.product.key
                        ),
                        1
                    )
                }
            }

            override fun onReservationInfoClick(productId: ErpId?) {
                productId?.let { openForecastedReport(it) }
            }
        })
    }

    private fun openForecastedReport(productId: ErpId) {
        mActivity.startActivityForResult(
            InfoActivity.newInstance(mActivity, productId, showForecastedReport = true),
            StockPickingDetailsActivity.REQUEST_CODE_FORECASTED_REPORT
        )
    }

    companion object {
        private const val ARG_SHOW_AS_TODO = "PackOperationsFragment.ARG_SHOW_AS_TODO"
        private const val ARG_PICKING_ID = "PackOperationsFragment.ARG_PICKING_ID"

        @JvmStatic
        fun newInstance(todo: Boolean, pickingId: ErpId): PackOperationsPickingFragment {
            val fragment = PackOperationsPickingFragment()
            val args = Bundle()
            args.putBoolean(ARG_SHOW_AS_TODO, todo)
            args.putSerializable(ARG_PICKING_ID, pickingId)
            fragment.arguments = args
            return fragment
        }
    }
}
