/*
 * Lets the user choose a pallet location and a destination location, by picker or by scan, and
 * then confirm or cancel through PalletTransfersViewModel. Button clicks, picker selections and
 * scan results are pushed into the view model. Coroutines collect its flows (loading state,
 * one-off actions, enabled flags, chosen pallet and destination) and copy them onto the view
 * binding. Scans go through the base scanner class using mDestinationProfile, whose search domain
 * is reset before every scan according to whether a pallet is already chosen. The binding and the
 * progress dialog exist only between onCreateView and onDestroyView.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPalletTransfersBinding
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.util.LocationType
import com.bririzo.merp.ui.warehouse.viewmodels.PalletTransfersViewModel
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.showToast
import kotlinx.coroutines.launch

class PalletTransfersFragment : BaseScannerFragment() {

    /**
     * The view model is scoped to this fragment and built by its own factory, so its selections
     * survive view recreation as long as the fragment lives.
     */
    private val viewModel : PalletTransfersViewModel by viewModels {
        PalletTransfersViewModel.factory
    }

    /**
     * Null means no progress dialog is on screen; every path that hides the dialog also clears
     * this field, so the next Loading state opens a new one.
     */
    internal var progressDialog: ProgressDialog? = null

    private var _binding: FragmentPalletTransfersBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * IllegalStateException from checkNotNull.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        setSearchProfile(mDestinationProfile)

        // The fields requested for scanned locations include is_pallet, so each record passed to
        // processScanResult carries that flag.
        mDestinationProfile.mFields = arrayOf("id", "display_name", "is_pallet")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPalletTransfersBinding.inflate(inflater, container, false)

        binding.btnCancel.setOnClickListener {
            viewModel.cancel()
        }

        binding.btnConfirm.setOnClickListener {
            viewModel.create()
        }

        // The pallet picker lists only stock.location records with is_pallet true; a null
        // selection is ignored and leaves the current pallet unchanged.
        binding.btnPallet.setManualClickListener {
            ModelPickerDialogFragment.newInstance("stock.location", true)
                .setDomainFunction {
                    arrayOf(
                        OEDomain.eq("is_pallet", true)
                    )
                }
                .apply {
                    setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                        override fun pickedSingleModel(selection: ErpIdPair?) {
                            selection?.let {
                                viewModel.applyPallet(it)
                            }
                        }
                    })
                }
                .show(requireActivity().supportFragmentManager, "dialog")
        }

        // The destination picker excludes pallets and keeps only locations whose usage is
        // internal.
        binding.btnDestination.setManualClickListener {
            ModelPickerDialogFragment.newInstance("stock.location", true)
                .setDomainFunction {
                    arrayOf(
                        OEDomain.neq("is_pallet", true),
                        OEDomain.eq("usage", LocationType.INTERNAL.value)
                    )
                }
                .apply {
                    setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                        override fun pickedSingleModel(selection: ErpIdPair?) {
                            selection?.let {
                                viewModel.applyDestination(it)
                            }
                        }
                    })
                }
                .show(requireActivity().supportFragmentManager, "dialog")
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The scan button appears only when the device reports a camera of any kind; a null
        // package manager counts as no camera.
        binding.btnScan.isVisible = requireContext().packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ?: false

        viewLifecycleOwner.lifecycleScope.launch {
            // Each collector below runs while the view lifecycle is at least CREATED and stops
            // when the view is destroyed, so none of them outlives the binding.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.loadingState.collect {
                    when (it) {
                        is LoadingState.Error -> {
                            progressDialog?.let {
                                DialogUtil.hideDialog(it)
                                progressDialog = null
                            }

                            // Only errors that carry a string resource show a message, and their
                            // args fill the placeholders in that string; the dialog is hidden in
                            // either case.
                            it.resId?.let { resId ->
                                showWrongScan(getString(resId, *it.args.toTypedArray()))
                            }
                        }
                        is LoadingState.Loading -> {
                            // A Loading state that arrives while the dialog is already up only
                            // changes its text, so consecutive loading steps reuse one dialog
                            // instead of stacking several.
                            val dialog = progressDialog
                            if (dialog != null) {
                                DialogUtil.setMessage(dialog, getString(it.resId))
                            } else {
                                progressDialog = DialogUtil.showProgress(it.resId)
                            }
                        }
                        LoadingState.NotLoading -> {
                            progressDialog?.let {
                                DialogUtil.hideDialog(it)
                                progressDialog = null
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.palletTransfersScreenAction.collect {
                    when (it) {
                        is PalletTransfersScreenAction.ShowToast -> {
                            requireActivity().showToast(it.messageId, true)
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.createButtonEnabled.collect {
                    // The confirm button's enabled state is decided entirely by the view model.
                    binding.btnConfirm.isEnabled = it
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.destinationButtonEnabled.collect {
                    binding.btnDestination.isEnabled = it
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.pallet.collect {
                    if (it != null) {
                        // A chosen pallet shows its display value as the button title; null
                        // returns the button to its empty state.
                        binding.btnPallet.setTitle(it.value, true)
                    } else {
                        binding.btnPallet.reset()
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.destination.collect {
                    if (it != null) {
                        binding.btnDestination.setTitle(it.value, true)
                    } else {
                        // reset() may change the enabled state, so it is saved and restored to
                        // keep the value last set from destinationButtonEnabled. The pallet button
                        // needs no such step because nothing here controls its enabled state.
                        val isEnabled = binding.btnDestination.isEnabled

                        binding.btnDestination.reset()
                        binding.btnDestination.isEnabled = isEnabled
                    }
                }
            }
        }
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.title_pallet_transfers)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Hides any dialog still open so it does not outlive the view. Clearing the field keeps
        // later code from touching the old dialog.
        DialogUtil.hideDialog(progressDialog)
        progressDialog = null

        _binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.pallet_transfers_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Replaces this screen in id_content with the list of all pallet transfers and adds the
        // step to the back stack, so Back returns here.
        return if (item.itemId == R.id.menu_all_pallet_transfers) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .replace(R.id.id_content, AllPalletTransfersFragment())
                .addToBackStack(null)
                .commit()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onScan(code: String?) {
        // The domain is rewritten before every scan. With a pallet already chosen, a barcode may
        // match either a pallet or an internal location, combined as an OR; the spread passes the
        // array that OEDomain.or returns. With no pallet chosen, only pallet locations can match,
        // so the first scan always picks a pallet.
        if (viewModel.pallet.value != null) {
            mDestinationProfile.scannerSettings
                .updateDomain(
                    *OEDomain.or(
                        OEDomain.eq("is_pallet", true),
                        OEDomain.eq("usage", LocationType.INTERNAL.value)
                    )
                )
        } else {
            mDestinationProfile.scannerSettings
                .updateDomain(
                    OEDomain.eq("is_pallet", true)
                )
        }

        // Runs after updateDomain so the lookup started by the base class uses the domain just
        // set.
        super.onScan(code)
    }

    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) {
        // REQUEST_CODE_SCAN_DEST_LOCATION: the scanned record is a location
        if (record != null && code == BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION) {
            // The fragment does not check is_pallet itself; the whole location is handed to
            // applyLocation.
            viewModel.applyLocation(StockLocation(record))
        } else {
            // Any other result code, or a location code with no record, is reported as a wrong scan
            // naming the barcode.
            showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
        }
    }

    companion object {
        /**
         * Tag string naming this fragment.
         */
        const val TAG = "PalletTransfersFragment"
    }
}
