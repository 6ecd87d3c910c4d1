/*
 * Lets the user select scanned RFID tags and, after a confirmation dialog, ask the view model to
 * kill them. Tag reads come in through handleRfidTagData and go to KillRfidTagsViewModel along
 * with the two nomenclature preferences. The view model's flows then drive the list, the
 * select-all checkbox and counter, the kill button, a progress dialog and snackbars. The binding
 * exists only between onCreateView and onDestroyView. Every flow is collected only while the view
 * lifecycle is at least STARTED.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentKillRfidTagsBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.adapters.CheckedWriteRfidTagItemAdapter
import com.bririzo.merp.ui.warehouse.viewmodels.KillRfidTagsScreenAction
import com.bririzo.merp.ui.warehouse.viewmodels.KillRfidTagsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.RfidTagData
import kotlinx.coroutines.launch

class KillRfidTagsFragment : BaseScannerFragment() {

    // ViewModel & Adapter
    private val viewModel by viewModels<KillRfidTagsViewModel> {
        // The handler is passed as a lambda, so it is read when the lambda is called, not when
        // this delegate is declared.
        KillRfidTagsViewModel.getFactory { getRFIDHandler() }
    }
    /**
     * Created once per fragment instance, so it outlives view recreation and is attached to each
     * new list in onCreateView.
     */
    private val adapter: CheckedWriteRfidTagItemAdapter =
        CheckedWriteRfidTagItemAdapter(object : CheckedWriteRfidTagItemAdapter.Listener {
            override fun onLocateClicked(adapterItem: RfidTagData) {
                openLocateScreen(adapterItem)
            }

            // Check changes go to the view model; the adapter's rows only update when
            // checkedRfidTagItemStates emits again.
            override fun onChecked(tag: String, checked: Boolean) {
                viewModel.checkItem(tag, checked)
            }

            override fun onSetSnClicked(adapterItem: RfidTagData) {
                // Not supported on kill screen
            }

        }, false)

    // Binding
    private var _binding: FragmentKillRfidTagsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    // Progress Dialog
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FragmentKillRfidTagsBinding.inflate(inflater, container, false)

        setupScanLabelLayout()

        binding.tagList.layoutManager = LinearLayoutManager(requireContext())
        binding.tagList.adapter = adapter

        binding.tagsCheckbox.setOnClickListener {
            // isChecked already holds the toggled value here. The checkedToAll collector later
            // sets the box to the state the view model computes.
            viewModel.checkAll(binding.tagsCheckbox.isChecked)
        }

        binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.action_bar
            ), Color.WHITE
        )
        binding.swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh clears the scanned tags rather than reloading them. The spinner is
            // stopped by the tag-state collector when the new list arrives.
            viewModel.clear()
        }

        binding.btnKill.setOnClickListener {
            kill()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tags State
        lifecycleScope.launch {
            // Collection stops when the view stops and ends with the view lifecycle, so binding is
            // not touched after onDestroyView.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.checkedRfidTagItemStates.collect {
                    val isEmptyState = it.isEmpty()

                    adapter.submitList(it)
                    binding.tagsCheckbox.isEnabled = !isEmptyState
                    // An empty list shows the scan prompt and hides the list. It also disables
                    // select-all and pull-to-refresh.
                    binding.scanLabelLayout.isVisible = isEmptyState
                    binding.tagList.isVisible = !isEmptyState
                    binding.swipeRefresh.isRefreshing = false
                    binding.swipeRefresh.isEnabled = !isEmptyState
                }
            }
        }

        // Checked Items Counter State
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.checkedToAll.collect {
                    val (checkedItems, maxItems) = it

                    // Checked only when something is selected and all items are. (0,0) gives
                    // unchecked, (2,3) gives unchecked, and (3,3) gives checked.
                    binding.tagsCheckbox.isChecked = checkedItems > 0 && checkedItems >= maxItems
                    binding.tagsCount.text =
                        getString(R.string.format_num_num, checkedItems.toString(), maxItems.toString())
                }
            }
        }

        // Kill Button State
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.killEnabled.collect {
                    binding.btnKill.isEnabled = it
                }
            }
        }

        // Kill Action State
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.killState.collect {
                    // While a kill runs, refresh is blocked so the list cannot be cleared
                    // mid-operation. Any other state re-enables it and closes the dialog.
                    if (it is LoadingState.Loading) {
                        binding.swipeRefresh.isEnabled = false
                        showLoading(it.resId, it.args)
                    } else {
                        binding.swipeRefresh.isEnabled = true
                        hideLoading()
                    }
                }
            }
        }

        // Screen Action Events
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.screenAction.collect {
                    when (it) {
                        is KillRfidTagsScreenAction.ShowSnackbar ->
                            showSnackbar(it.stringId)
                    }
                }
            }
        }
    }

    private fun showLoading(resId: Int, args: List<Any>) {
        // Only the first Loading creates a dialog; later ones just reformat the message. For
        // example, args [2, 5] are spread as the format arguments of resId.
        val dialog = progressDialog ?: DialogUtil.showProgress(resId).also { progressDialog = it }
        DialogUtil.setMessage(dialog, getString(resId, *args.toTypedArray()))
    }

    private fun hideLoading() {
        progressDialog?.let {
            DialogUtil.hideDialog(it)
            // Clearing the field lets the next Loading create a fresh dialog.
            progressDialog = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Closes any open dialog before the view goes away.
        hideLoading()
        _binding = null
    }

    override fun isRfidEnabled(): Boolean {
        return true
    }

    /**
     * Barcode results are ignored; this screen reacts only to RFID reads.
     */
    override fun processScanResult(
        barcodeValue: String?,
        barcodeType: Int,
        record: ErpRecord?
    ) {
        // Not implemented
    }

    override fun handleRfidTagData(rfidTagData: List<RfidTagData>) {
        lifecycleScope.launch {
            // Checked inside the coroutine so requireContext is not called once the fragment is
            // detached. The preferences are re-read for each batch.
            if (isAdded) {
                viewModel.applyRfidTags(
                    rfidTagData,
                    ErpPreference.isEanNomenclatureSupport(requireContext()),
                    ErpPreference.isProprietaryNomenclatureSupport(requireContext())
                )
            }
        }
    }

    override fun getActionBarTitle(): String = getString(R.string.kill_tag)

    private fun openLocateScreen(adapterItem: RfidTagData) {
        // Prefers the view model's stored item and falls back to the adapter's copy when the
        // lookup returns null.
        val tagItem = viewModel.getRfidTagItem(adapterItem.tag)
        val fragment = if (tagItem != null) {
            LocateRfidTagFragment.newInstance(tagItem)
        } else {
            LocateRfidTagFragment.newInstance(adapterItem)
        }

        // Replaces the main content container and adds to the back stack, so Back returns to this
        // screen.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(
                R.id.id_content,
                fragment,
                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
            )
            .addToBackStack(null)
            .commit()
    }

    private fun setupScanLabelLayout() {
        // Shows the EMDK scanner button when EMDK is supported, otherwise the generic scan button.
        val isEmdkSupported = MerpEMDKProvider.isEMDKSupported()

        binding.zebraScannerButton.isVisible = isEmdkSupported
        binding.scanButton.isVisible = !isEmdkSupported
    }

    private fun kill() {
        DialogUtil
            .confirmDialog(requireContext())
            .setTitle(R.string.warning)
            .setMessage(R.string.kill_tags_confirm_message)
            .setOkAction(R.string.toggle_yes, Runnable {
                // The kill runs only on the Yes action; dismissing the dialog leaves the tags
                // untouched.
                viewModel.kill()
            })
            .show()
    }
}
