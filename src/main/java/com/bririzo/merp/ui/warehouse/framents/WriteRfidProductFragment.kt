/*
 * Lets the user choose a product, either from a picker dialog or by scanning, and then opens
 * WriteRfidTagsFragment for it. onCreate sets the product search profile and limits it to the id
 * and display_name fields before any scan runs. Scan results come back through processScanResult,
 * and both the picker and a scan end in applyProduct. The scan button's size, margin and image
 * depend on EMDK support.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentWriteRfidProductBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.util.getDrawableFromAttr
import com.bririzo.merp.util.toPx

class WriteRfidProductFragment : BaseScannerFragment() {

    private var _binding: FragmentWriteRfidProductBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window checkNotNull throws
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        setSearchProfile(mProductProfile)
        // Only id and display_name are requested for product lookups, which is enough to build an
        // ErpIdPair.
        mProductProfile.mFields = arrayOf("id", "display_name")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentWriteRfidProductBinding.inflate(inflater, container, false)

        binding.btnChooseProduct.setOnClickListener {
            ModelPickerDialogFragment.newInstance("product.product", true).apply {
                setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                    override fun pickedSingleModel(selection: ErpIdPair?) {
                        // A null selection, such as a dismissed dialog, leaves the screen
                        // unchanged.
                        selection?.let { applyProduct(it) }
                    }
                })
            }.show(requireActivity().supportFragmentManager, "dialog")
        }


        if (MerpEMDKProvider.isEMDKSupported()) {
            // 250 dp is converted to pixels for the current screen density; the non-EMDK branch
            // uses 147 dp instead.
            binding.scanButton.layoutParams.height = requireContext().toPx(250f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(250f).toInt()
            (binding.scanButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
            binding.scanButton.setImageDrawable(requireContext().getDrawableFromAttr(R.attr.zebraImage))
        } else {
            binding.scanButton.layoutParams.height = requireContext().toPx(147f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(147f).toInt()
            (binding.scanButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = requireContext().toPx(24f).toInt()
            binding.scanButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_barcode))
            // Only without EMDK does tapping the button start a camera scan; no click listener is
            // set in the EMDK branch.
            binding.scanButton.setOnClickListener {
                scanWithCamera()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the fragment from holding a destroyed view hierarchy.
        _binding = null
    }

    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) {
        // A missing record with a barcode shows a not-found message. If both are null, the method
        // returns silently.
        if (record == null) {
            barcode?.let {
                showWrongScan(getString(R.string.toast_format_no_items_found_for_barcode, it))
            }
            return
        }

        // Only a product result leads to a product; a record arriving with any other code is ignored.
        when (code) {
            BaseScannerFragment.REQUEST_CODE_SCAN_PRODUCT -> {
                applyProduct(ErpIdPair(record))
            }
        }
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.title_write_tags)
    }


    fun applyProduct(product: ErpIdPair) {
        // Adding to the back stack lets Back return to this screen from the tag-writing screen.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.id_content, WriteRfidTagsFragment.newInstance(product))
            .addToBackStack(null)
            .commit()
    }
}
