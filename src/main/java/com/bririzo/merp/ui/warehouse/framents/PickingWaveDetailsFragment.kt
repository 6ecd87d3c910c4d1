/*
 * Shows the details of one picking wave and lets the user start, check availability for, run
 * quality checks on, or validate it. Every user action goes to the activity-scoped view model. The
 * fragment redraws itself from two flows it collects: `pickingWaveDetailsData` fills the text
 * fields and sets which buttons show, and `operationsToPick` alone decides whether the start
 * button shows. Button visibility also feeds back into the click handlers: a visible
 * quality-checks button makes the finish button open the checks instead of validating.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPickingWaveDetailsMainBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState
import com.bririzo.merp.ui.warehouse.util.applyDateTranslation
import com.bririzo.merp.ui.warehouse.viewmodels.PickingWaveDetailsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.launch

class PickingWaveDetailsFragment : BaseFragment() {

    /**
     * Assigned in `onCreateView`, so it must not be read before the view is inflated.
     */
    lateinit var binding: FragmentPickingWaveDetailsMainBinding

    override fun shouldRewriteTitle(): Boolean = false

    /**
     * The view model is scoped to the host activity, so its state is shared with that activity and
     * outlives this fragment's view.
     */
    private val viewModel: PickingWaveDetailsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPickingWaveDetailsMainBinding.inflate(inflater, container, false)
        binding.startPickingWaveButton.setOnClickListener {
            Events.eventBatchDetails("start")
            viewModel.startTransfer()
        }
        binding.btnCheckAvailability.setOnClickListener {
            Events.eventBatchDetails("check_availability")
            viewModel.checkAvailability()
        }

        binding.btnQualityChecks.setOnClickListener {
            Events.eventBatchDetails("quality_checks")
            openQualityChecks()
        }

        binding.btnFinishBatchPicking.setOnClickListener {
            Events.eventBatchDetails("validate")

            // Pending quality checks are opened instead of validating
            if (binding.btnQualityChecks.visibility == View.VISIBLE) {
                openQualityChecks()
                return@setOnClickListener
            }

            // If the wave is not loaded or has no name, the click does nothing.
            viewModel.wave.value.getOrNull()?.name?.let { batchNumber ->
                DialogUtil.confirmDialog(requireContext())
                    .setTitle(batchNumber)
                    .setMessage(when (viewModel.listType) {
                    ListType.PICKING_WAVE -> R.string.close_wave_message
                    ListType.CLUSTER_PICKING -> R.string.close_cluster_message
                    else -> R.string.close_batch_message
                    })
                    .setOkAction(Runnable {
                        Events.eventBatchDetails("validate_confirm")
                        viewModel.validate()
                    }).show()
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        lifecycleScope.launch {
            // The block is cancelled when the view is destroyed and started again for a new view,
            // so the binding it touches always belongs to the current view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pickingWaveDetailsData.collect {
                    when (it) {
                        is UiState.Error -> {
                            binding.loadingView.visibility = View.GONE

                            // An error with no string resource only hides the loader and shows no
                            // message.
                            if (it.resId != null) {
                                requireContext().showToast(getString(it.resId, *it.args.toTypedArray()), false)
                            }
                        }
                        is UiState.Loading -> {
                            binding.loadingView.visibility = View.VISIBLE
                        }
                        is UiState.Success -> {
                            binding.loadingView.visibility = View.GONE

                            // The success data splits into the wave and its list of transfers, in
                            // that order.
                            val (wave, operationsToPick) = it.data

                            binding.pickingWaveResponsibleTextView.text =
                                wave.getResponsibleString()

                            binding.stateId.setText(wave.state.resource)

                            // Null or empty source documents are dropped, so transfers with "SO1",
                            // null and "" give just "SO1".
                            binding.pickingWaveDocumentsTextView.text = operationsToPick
                                    .mapNotNull { transfer -> transfer.sourceDocument.takeIf { !it.isNullOrEmpty() } }
                                    .joinToString(separator = "\n")

                            // The server version picks the label: V10 sessions show `reference`,
                            // others show `displayName`. Null labels are left out instead of
                            // printed.
                            val referencesOrNames = operationsToPick.mapNotNull {
                                    transfer ->
                                if (ErpService.getInstance().isV10) {
                                    transfer.reference
                                } else {
                                    transfer.displayName
                                }
                            }
                            binding.referencesTv.text = referencesOrNames.joinToString(separator = "\n")
                            binding.operationTypeTv.text = wave.pickingTypeId?.value ?: ""
                            binding.scheduledDateTv.text = wave.scheduledDate?.applyDateTranslation(
                                context = requireContext(),
                                timeZone = ErpService.getInstance().session.timeZone,
                                withTime = true
                            )

                            // While the wave is running, starting it again resumes the work, so
                            // the button reads as continue.
                            if (wave.state == StockPickingWaveState.RUNNING) {
                                binding.startPickingWaveButton.setText(R.string.continue_label)
                            }

                            binding.btnCheckAvailability.visibility =
                                if (wave.state == StockPickingWaveState.RUNNING && wave.isShowCheckAvailability) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }

                            // Finishing needs both the user preference that allows closing batches
                            // and a running wave.
                            binding.btnFinishBatchPicking.visibility =
                                if (ErpPreference.isAllowCloseBatchPicking(requireContext()) && wave.state == StockPickingWaveState.RUNNING) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }

                            // This visibility also decides what the finish button does: while it
                            // is visible, finishing opens the quality checks.
                            binding.btnQualityChecks.visibility = if (wave.qualityCheckTodo && wave.state == StockPickingWaveState.RUNNING) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // The start button shows only when the transfers have loaded and at least one
                // exists. Loading, error and empty states all hide it.
                viewModel.operationsToPick.collect {

                    binding.startPickingWaveButton.isVisible = it.getOrNull()?.isNotEmpty() == true
                }
            }
        }
    }

    private fun openQualityChecks() {
        // With no loaded wave there is nothing to check, so the call returns without doing
        // anything.
        val wave = viewModel.wave.value.getOrNull() ?: return
        // Null pickings are removed first. The dialog opens only if at least one picking remains.
        wave.fieldPickings?.filterNotNull()
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    QualityCheckDialog.newInstance(it, batchId = wave.id, listener = object : QualityCheckDialog.Listener {
                        // Both outcomes reload the data, so the state and the quality-check and
                        // finish buttons are refreshed after the dialog closes.
                        override fun onFinish() {
                            viewModel.reloadData()
                        }

                        override fun onFail() {
                            viewModel.reloadData()
                        }
                    })
                            .show(requireActivity().supportFragmentManager, "dialog")
                }
    }
}
