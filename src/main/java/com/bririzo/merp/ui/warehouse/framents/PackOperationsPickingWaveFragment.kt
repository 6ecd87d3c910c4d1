/*
 * Lists a picking wave's pack operations, either the ones still to pick or the completed ones,
 * depending on a boolean argument that newInstance stores. onViewCreated reads that flag and
 * builds a TransferOperationItemAdapter whose listener sends taps to the shared
 * PickingWaveDetailsViewModel (open, reset quantity, unpack) or to InfoActivity. It then collects
 * the matching view-model flow into the adapter and a loading view. Create the fragment through
 * newInstance, because onViewCreated calls requireArguments.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentOperationPackOperationsBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.adapters.TransferOperationItemAdapter
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.viewmodels.PickingWaveDetailsViewModel
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.launch

class PackOperationsPickingWaveFragment : BaseFragment() {
    /**
     * An instance property rather than a constant, so newInstance reads it from the fresh
     * instance; the literal is the same for every instance, so the key written there matches the
     * one read in onViewCreated.
     */
    private val ARG_SHOW_TODO = "arg_show_todo"

    /**
     * Scoped to the host activity, so this fragment shares its state with every other fragment of
     * that activity that uses the same view model.
     */
    private val viewModel: PickingWaveDetailsViewModel by activityViewModels()

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentOperationPackOperationsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentOperationPackOperationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException without an arguments bundle, while a
        // bundle lacking the key yields false, which selects the completed list.
        val showTodo = requireArguments().getBoolean(ARG_SHOW_TODO)
        val adapter = TransferOperationItemAdapter(
            isPickingWave = true,
            showNotProcessed = showTodo,
            listener = object : TransferOperationItemAdapter.Listener {
                override fun onItemClick(item: TransferOperationItem) {
                    when (item) {
                        is TransferOperationItem.PackOperationItem -> {
                            // Matches the operation's picking key against the transfers the view
                            // model has loaded; the result is null when the operation has no
                            // picking or that transfer is not in the list.
                            val picking =
                                viewModel.stockPickings.firstOrNull { it.id == item.packOperation.picking?.key }
                            // Done or canceled transfers only get a toast naming their state, in
                            // both the to-do and the completed list, because this branch is
                            // checked first.
                            if (picking != null && (picking.isDone || picking.isCanceled)) {
                                Events.eventBatchDetails("click_operation_complete_transfer")
                                Toast.makeText(
                                    requireContext(),
                                    getString(
                                        R.string.process_cancelled_transfer_msg,
                                        getString(picking.state.resource)
                                    ),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else if (showTodo && picking != null) {
                                // When picking is null, this branch is skipped and the next check
                                // fails as well, since picking?.isImmediateTransfer is then null
                                // and null == false is false, so the tap does nothing.
                                Events.eventBatchDetails("open_todo_operation")
                                viewModel.openItem(item)
                            } else if (ErpService.getInstance()
                                    .isV11AndHigher && picking?.isImmediateTransfer == false
                            ) {
                                // Reached in the completed list, or in the to-do list when no
                                // matching transfer was loaded; it needs a server reporting
                                // isV11AndHigher and a known, non-immediate transfer, otherwise
                                // the tap is ignored.
                                Events.eventBatchDetails("reset_qty_done_operation")
                                viewModel.resetQty(item)
                            }
                        }

                        is TransferOperationItem.PackageLevelItem -> {
                            // Whole-package rows open in the to-do list; in the completed list
                            // they are unpacked, but only after confirmation.
                            if (showTodo) {
                                Events.eventBatchDetails("open_todo_entire_package")
                                viewModel.openItem(item)
                            } else {
                                Events.eventBatchDetails("unpack_complete_entire_package")
                                DialogUtil.confirmDialog(requireContext())
                                    .setTitle(R.string.unpack_items)
                                    .setMessage(R.string.unpack_items_message)
                                    .setNegativeAction(R.string.cancel) {}
                                    .setOkAction(R.string.unpack_label, Runnable {
                                        // The unpack runs solely from the OK action; the negative
                                        // action passes an empty block.
                                        Events.eventBatchDetails("unpack_complete_entire_package_confirm")
                                        viewModel.unpackPackage(item)
                                    })
                                    .show()
                            }
                        }
                    }
                }

                override fun onTransferToQuickInfoClick(item: TransferOperationItem.PackOperationItem) {
                    // The product key may be null and is handed to InfoActivity unchanged.
                    val intent =
                        InfoActivity.newInstance(
                            requireContext(),
                            item.packOperation.product?.key
                        )
                    // Started from the activity, so both request codes here come back to the
                    // activity's onActivityResult, not to this fragment.
                    requireActivity().startActivityForResult(intent, InfoActivity.REQUEST_CODE_TRANSFER_TO_QI)
                }

                override fun onReservationInfoClick(productId: ErpId) {
                    val intent =
                        InfoActivity.newInstance(requireContext(), productId, showForecastedReport = true)
                    requireActivity().startActivityForResult(intent, 14)
                }
            }
        )

        binding.pickingList.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.pickingList.setAdapter(adapter)

        lifecycleScope.launch {
            // Restarts the block each time the view lifecycle reaches CREATED and cancels it when
            // the view is destroyed, so collection stops with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The flow is picked from the same flag as the adapter, keeping rows and click
                // handling consistent.
                val dataFlow = when (showTodo) {
                    true -> viewModel.operationsToPick
                    false -> viewModel.completeOperations
                }

                dataFlow.collect {
                    when (it) {
                        is UiState.Error -> {
                            binding.loadingView.isVisible = false
                            // A toast appears only when the error carries a string resource; its
                            // args are spread as the format arguments.
                            it.resId?.let { resId ->
                                requireContext().showToast(
                                    getString(
                                        resId,
                                        *it.args.toTypedArray()
                                    ),
                                    false
                                )
                            }
                        }

                        is UiState.Loading -> {
                            binding.loadingView.isVisible = true
                        }

                        is UiState.Success -> {
                            binding.loadingView.isVisible = false
                            // Each success replaces the adapter's whole list with the latest data.
                            adapter.submitList(it.data)
                        }
                    }
                }
            }
        }

    }

    override fun shouldRewriteTitle(): Boolean = false

    companion object {
        /**
         * The only path that sets the showTodo argument; true builds the to-do list and false the
         * completed list.
         */
        fun newInstance(showTodo: Boolean): PackOperationsPickingWaveFragment {
            val fragment = PackOperationsPickingWaveFragment()
            val args = Bundle()
            args.putBoolean(fragment.ARG_SHOW_TODO, showTodo)
            fragment.arguments = args
            return fragment
        }
    }
}
