/*
 * Shows a dialog that cannot be cancelled, where the user picks a destination stock location, an
 * optional package and a free-text reason, then passes them to a listener. The view model is built
 * from a company id read from the fragment arguments, and it holds the current location and
 * package as observable values. Picker dialogs write choices into the view model, and collectors
 * in onViewCreated copy them into the fields. Relocate reads the current values at click time,
 * notifies the listener, then dismisses.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.databinding.RelocateDialogBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.viewmodels.RelocateViewModel
import com.bririzo.merp.util.hideKeyboard
import kotlinx.coroutines.launch

class RelocateDialogFragment : DialogFragment() {

    private var _binding: RelocateDialogBinding? = null

    /**
     * Runs on first access to viewModel. API 33 and up uses the typed getSerializable; older
     * versions cast instead. If the argument is missing or is not an ErpId, the factory gets a
     * null company id.
     */
    private val viewModel: RelocateViewModel by viewModels {
        val companyId = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(ARG_COMPANY_ID, ErpId::class.java)
            } else {
                it.getSerializable(ARG_COMPANY_ID) as? ErpId
            }
        }
        return@viewModels RelocateViewModel.getFactory(companyId)
    }

    /**
     * Throws if read before onCreateView assigns _binding.
     */
    val binding get() = _binding!!

    /**
     * Assigned only by newInstance; while null, Relocate skips the callback but still dismisses.
     */
    private var listener: Listener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = RelocateDialogBinding.inflate(inflater, container, false)

        // The label and the field both open this same location picker, filtered by locationDomain.
        // A null selection leaves the current location unchanged.
        val openLocation = {
            ModelPickerDialogFragment.newInstance("stock.location")
                .setDomain(viewModel.locationDomain)
                .apply {
                    setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                        override fun pickedSingleModel(selection: ErpIdPair?) {
                            if (selection != null) {
                                viewModel.applyLocation(selection)
                            }
                        }
                    })
                    show(this@RelocateDialogFragment.requireActivity().supportFragmentManager, "dialog")
                }
        }
        binding.toLocationLabel.setOnClickListener { openLocation.invoke() }
        binding.toLocation.setOnClickListener { openLocation.invoke() }

        // The package picker is filtered by packageDomain, and the chosen record goes to
        // applyPack.
        val openPackage = {
            ModelPickerDialogFragment.newInstance(StockQuantPackage.getModel())
                .setDomain(viewModel.packageDomain)
                .setSinglePickerListener { record -> viewModel.applyPack(record) }
                .show(requireActivity().supportFragmentManager, "dialog")
        }
        binding.toPackageLabel.setOnClickListener { openPackage.invoke() }
        binding.toPackage.setOnClickListener { openPackage.invoke() }

        binding.btnClearPackage.setOnClickListener { viewModel.clearPack() }

        binding.btnCancel.setOnClickListener {
            binding.reason.hideKeyboard()
            dismiss()
        }
        // Values are read at tap time, so each can be null when nothing was chosen or the reason
        // text is null.
        binding.btnRelocate.setOnClickListener {
            listener?.onConfirm(
                viewModel.location.value?.key,
                viewModel.pack.value?.id,
                binding.reason.text?.toString()
            )
            binding.reason.hideKeyboard()
            dismiss()
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back presses and outside taps do not close the dialog, so it closes only through
            // Cancel or Relocate.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once per view creation. If false, the package row stays hidden for this view.
        val isPackageVisible = viewModel.packVisible
        binding.toPackageLabel.isVisible = isPackageVisible
        binding.toPackage.isVisible = isPackageVisible

        lifecycleScope.launch {
            // Collection keeps running while the view lifecycle is at least CREATED. A null
            // location shows as empty text.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.location.collect {
                    binding.toLocation.setText(it?.value ?: "")
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pack.collect {
                    binding.toPackage.setText(it?.displayName)
                    // The clear button appears only while a package is selected.
                    binding.btnClearPackage.isVisible = it != null
                }
            }
        }
    }

    interface Listener {
        fun onConfirm(locationId: ErpId?, packageId: ErpId?, reason: String?)
    }

    companion object {
        private const val ARG_COMPANY_ID =  "RelocateDialogFragment.ARG_COMPANY_ID"

        @JvmStatic
        fun newInstance(companyId: ErpId? = null, listener: Listener) =
            RelocateDialogFragment().apply {
                // The company id goes into the bundle even when it is null.
                arguments = bundleOf(ARG_COMPANY_ID to companyId)
                this.listener = listener
            }
    }
}
