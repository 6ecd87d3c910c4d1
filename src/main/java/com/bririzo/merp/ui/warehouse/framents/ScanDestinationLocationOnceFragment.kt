/*
 * Shows a one-time step for choosing a destination stock location, either by scanning a barcode or
 * by picking from a dialog, and returns the choice to the caller as a fragment result. newInstance
 * packs four values into the arguments, and the view model factory unpacks them. Scan results and
 * dialog picks both go to vm.applyDestinationLocation. The fragment collects
 * vm.destinationLocation, and each non-null value is published as a result, after which the
 * fragment pops itself off the back stack. Failed scans and toast actions from the view model are
 * shown through showWrongScan.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentScanDestinationOnceBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.viewmodels.ScanDestinationLocationScreenAction
import com.bririzo.merp.ui.warehouse.viewmodels.ScanDestinationLocationViewModel
import kotlinx.coroutines.launch

class ScanDestinationLocationOnceFragment : BaseScannerFragment() {

    /**
     * The view model is built lazily on first access, so the arguments must already be set by
     * newInstance. Each !! throws if the arguments are null or a key is missing. It also throws if
     * a value is not of the expected type, because the pre-Tiramisu "as?" cast then yields null.
     * The typed getSerializable overload is only used on API 33 and later.
     */
    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    val vm by viewModels<ScanDestinationLocationViewModel> {
        ScanDestinationLocationViewModel.getFactory(
            arguments?.let { args ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable(ARG_EXPECTED_LOCATION, ErpRecord::class.java)
                } else {
                    args.getSerializable(ARG_EXPECTED_LOCATION) as? ErpRecord
                }
            }!!,
            arguments?.let { args ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable(ARG_INITIAL_ITEMS, ErpIdPair::class.java)
                } else {
                    args.getSerializable(ARG_INITIAL_ITEMS) as? ErpIdPair
                }
            }!!,
            arguments?.getBoolean(ARG_ALLOW_CHANGE_DEST_LOCATION)!!,
            arguments?.let { args ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable(ARG_DOMAIN_FOR_LOCATION, Array<Any>::class.java)
                } else {
                    args.getSerializable(ARG_DOMAIN_FOR_LOCATION) as? Array<Any>
                }
            }!!
        )
    }

    lateinit var binding: FragmentScanDestinationOnceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSearchProfile(mDestinationProfile)
        // This first access to vm creates the view model in onCreate, so bad arguments fail here.
        // The scanner profile is restricted with the same domain array that the picker dialog
        // later receives.
        mDestinationProfile.scannerSettings.setDomainArray(vm.domainForLocation)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentScanDestinationOnceBinding.inflate(inflater, container, false)
        binding.btnSearchLocations.setOnClickListener {
            openLocationSelectionDialog()
        }
        return binding.root
    }

    override fun shouldRewriteTitle(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Collection runs while the view lifecycle is at least CREATED and stops once the view
            // is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // A null location is skipped. Any non-null value ends the screen, so a second
                // emission would publish and pop again.
                vm.destinationLocation.collect { location ->
                    location?.let {
                        finishApplyDestinationLocation(it)
                    }
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.expectedDestLocationValue.collect { expectedLocation ->
                    binding.tvExpectedLocation.text = getString(
                        R.string.expected_location_format,
                        expectedLocation.displayName
                    )
                }
            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                vm.screenAction.collect {
                    when (it) {
                        is ScanDestinationLocationScreenAction.ShowToast -> {
                            showWrongScan(it.resId)

                        }
                    }
                }
            }
        }
        // Exactly one scan trigger is made visible: the hardware scanner button when EMDK is
        // supported, otherwise the on-screen button.
        if (MerpEMDKProvider.isEMDKSupported()) {
            binding.ivZebraScannerButton.visibility = View.VISIBLE
        } else {
            binding.scanButton.visibility = View.VISIBLE
        }
    }

    /**
     * Results that arrive after the fragment is detached are dropped, because getString and vm
     * need an attached fragment. A null record shows an error that includes the scanned barcode.
     */
    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) {
        if (isAdded) {
            if (record == null) {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, barcode))
                return
            }
            // Only destination location results apply the location. Other codes with a matching
            // record are ignored with no message.
            if (code == BaseScannerFragment.REQUEST_CODE_SCAN_DEST_LOCATION) {
                vm.applyDestinationLocation(record)
            }
        }
    }


    private fun openLocationSelectionDialog() {
        // The picker queries "stock.location", is seeded with a one-element list holding
        // vm.initialItems, and is filtered by the same domain as the scanner.
        val dialog = ModelPickerDialogFragment.newInstance("stock.location")
        dialog.setStockPickingItems(mutableListOf(vm.initialItems))
        dialog.setDomain(vm.domainForLocation)
        // The !! throws if the listener is handed a null location.
        dialog.setSinglePickerListener { location ->
            vm.applyDestinationLocation(
                location!!
            )
        }
        dialog.show(mActivity.supportFragmentManager, "dialog")
    }

    /**
     * The request key string must match the key the receiving side listens on. The location is
     * stored under ARG_ON_FRAGMENT_RESULT_KEY_LOCATION. The result is set before popBackStack, so
     * it is already stored when this fragment is removed.
     */
    fun finishApplyDestinationLocation(location: ErpRecord) {
        mActivity.supportFragmentManager
            .setFragmentResult(
                "WarehouseTransferFragment.IS_SCAN_DESTINATION_ONCE_RESULT",
                Bundle().also {
                    it.putSerializable(ARG_ON_FRAGMENT_RESULT_KEY_LOCATION, location)
                }
            )
        mActivity.supportFragmentManager.popBackStack()
    }

    companion object {

        private const val ARG_EXPECTED_LOCATION =
            "ScanDestinationLocationOnceFragment.ARG_EXPECTED_LOCATION"
        private const val ARG_INITIAL_ITEMS =
            "ScanDestinationLocationOnceFragment.ARG_INITIAL_ITEMS"
        private const val ARG_ALLOW_CHANGE_DEST_LOCATION =
            "ScanDestinationLocationOnceFragment.ARG_ALLOW_CHANGE_DEST_LOCATION"
        private const val ARG_DOMAIN_FOR_LOCATION =
            "ScanDestinationLocationOnceFragment.ARG_DOMAIN_FOR_LOCATION"
        /**
         * This key is public, unlike the argument keys, so the receiver can read the location out
         * of the result bundle.
         */
        const val ARG_ON_FRAGMENT_RESULT_KEY_LOCATION =
            "ScanDestinationLocationOnceFragment.ARG_ON_FRAGMENT_RESULT_KEY_LOCATION"

        /**
         * The arguments this sets are the ones the vm factory reads back. initialDestValue is
         * stored under ARG_INITIAL_ITEMS and surfaces later as vm.initialItems.
         */
        fun newInstance(
            expectedLocation: ErpRecord,
            initialDestValue: ErpIdPair,
            allowChangeDestLocation: Boolean,
            domainForLocation: Array<Any>
        ) = ScanDestinationLocationOnceFragment().also { fragment ->
            fragment.arguments = Bundle().also { args ->
                args.putSerializable(ARG_EXPECTED_LOCATION, expectedLocation)
                args.putSerializable(ARG_INITIAL_ITEMS, initialDestValue)
                args.putBoolean(ARG_ALLOW_CHANGE_DEST_LOCATION, allowChangeDestLocation)
                args.putSerializable(ARG_DOMAIN_FOR_LOCATION, domainForLocation)
            }
        }
    }

}
