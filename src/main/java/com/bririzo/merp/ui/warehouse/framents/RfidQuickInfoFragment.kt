/*
 * Lists RFID tags read by the device and lets the user open either a locate screen for a tag or a
 * detail screen for a product. Tag reads arrive in onRfidResult and go to the view model together
 * with two nomenclature flags loaded in onStart. The view model's item flow, collected in
 * onViewCreated, drives the list, the tag counter and the empty-state scan prompt. Pull-to-refresh
 * and the product search button are wired in onCreateView. The binding and adapter exist only
 * between onCreateView and onDestroyView.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentRfidQuickInfoBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.InfoActivity
import com.bririzo.merp.ui.warehouse.adapters.RfidTagInfoItemAdapter
import com.bririzo.merp.ui.warehouse.model.RfidTagInfoItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.viewmodels.RfidQuickInfoViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.getDrawableFromAttr
import com.bririzo.merp.util.toPx
import kotlinx.coroutines.launch

class RfidQuickInfoFragment : BaseScannerFragment() {

    private var _binding: FragmentRfidQuickInfoBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = requireNotNull(_binding)

    private var _adapter: RfidTagInfoItemAdapter? = null
    private val adapter: RfidTagInfoItemAdapter get() = requireNotNull(_adapter)

    /**
     * Both flags stay false until onStart reads them from preferences, and they are reread on
     * every start so later preference changes apply.
     */
    private var proprietaryNomenclatureSupport = false
    private var eanNomenclatureSupport = false

    private val viewModel: RfidQuickInfoViewModel by viewModels { RfidQuickInfoViewModel.Factory }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRfidQuickInfoBinding.inflate(inflater, container, false)
        // Must run after inflation because handleEMDK resizes views through the binding.
        handleEMDK()
        _adapter = RfidTagInfoItemAdapter(object : RfidTagInfoItemAdapter.Listener {
            override fun onLocateClick(item: RfidTagInfoItem) {
                openRfidLocate(item.rfidTagItemState)
            }

            override fun onInfoClick(productId: ErpId) {
                openQuickInfo(productId)
            }
        })
        binding.tagList.layoutManager = LinearLayoutManager(requireContext())
        binding.tagList.adapter = adapter

        binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.action_bar
            ), Color.WHITE
        )
        // The spinner is only switched off inside the item collector, so it keeps spinning until
        // the view model emits again after clear.
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.clear()
        }
        binding.btnSearch.setOnClickListener {
            // The picker is limited to the "product.product" model, and a null selection or a null
            // key is ignored.
            val fragment = ModelPickerDialogFragment.newInstance("product.product")
            fragment.setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                override fun pickedSingleModel(selection: ErpIdPair?) {
                    selection?.key?.let { openQuickInfo(it) }
                }
            })
            fragment.show(mActivity.supportFragmentManager, "Dialog")
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
            // restarts with a new view, and the binding is only touched while it is set.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.rfidTagInfoItems.collect { items ->
                    binding.swipeRefresh.isRefreshing = false
                    // Refresh is disabled on an empty list, since there is nothing to clear.
                    binding.swipeRefresh.isEnabled = items.isNotEmpty()
                    // Scrolling runs in the commit callback so it happens after the new list has
                    // been applied to the adapter.
                    adapter.submitList(items) {
                        if (items.isNotEmpty()) {
                            binding.tagList.scrollToPosition(0)
                        }
                    }
                    // The scan button and label appear only when the list is empty, and the list
                    // itself only when it is not.
                    binding.scanButton.visibility =
                        if (items.isEmpty()) View.VISIBLE else View.GONE
                    binding.scanLabel.visibility =
                        if (items.isEmpty()) View.VISIBLE else View.GONE
                    binding.tagList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                    binding.tagsCount.text = items.size.toString()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(requireContext())
        proprietaryNomenclatureSupport =
            ErpPreference.isProprietaryNomenclatureSupport(requireContext())
    }

    override fun getActionBarTitle(): String {
        return getString(R.string.title_quick_info)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        _adapter = null
    }

    /**
     * Barcode results are deliberately ignored on this screen.
     */
    override fun processScanResult(barcode: String, code: Int, record: ErpRecord?) {}

    override fun onRfidResult(tagData: List<String?>?) {
        // Null entries are dropped first, so ["A", null] is sent as ["A"], while a null list or
        // [null] sends nothing.
        tagData?.filterNotNull()?.let { list ->
            if (list.isNotEmpty()) {
                viewModel.onRfidTags(list, eanNomenclatureSupport, proprietaryNomenclatureSupport)
            }
        }
    }

    override fun isRfidEnabled(): Boolean {
        return true
    }

    private fun handleEMDK() {
        // EMDK devices get a 250 by 250 image with no top margin, and other devices get 147 by 147
        // with a 24 top margin, all passed through toPx.
        if (MerpEMDKProvider.isEMDKSupported()) {
            binding.scanButton.layoutParams.height = requireContext().toPx(250f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(250f).toInt()
            (binding.scanButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
            binding.scanButton.setImageDrawable(
                requireContext().getDrawableFromAttr(R.attr.zebraImage)
            )
        } else {
            binding.scanButton.layoutParams.height = requireContext().toPx(147f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(147f).toInt()
            (binding.scanButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                requireContext().toPx(24f).toInt()
            binding.scanButton.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(), R.drawable.ic_barcode
                )
            )
        }
    }

    private fun openRfidLocate(rfidTagItemState: RfidTagItemState) {
        // Only a Success state carries a resolved tag item, so every other state opens the locate
        // screen with its raw tag data instead.
        val fragment = if (rfidTagItemState is RfidTagItemState.Success) {
            LocateRfidTagFragment.newInstance(rfidTagItemState.rfidTagItem)
        } else {
            LocateRfidTagFragment.newInstance(rfidTagItemState.rfidTagData)
        }
        // Replacing the content container and adding to the back stack lets back navigation return
        // to this list.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(
                R.id.id_content,
                fragment,
                "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
            )
            .addToBackStack(null)
            .commit()
    }

    /**
     * fromRfidQuickInfo marks the detail screen as opened from this list.
     */
    private fun openQuickInfo(productId: ErpId) {
        startActivity(
            InfoActivity.newInstance(
                context = requireContext(), productId = productId, fromRfidQuickInfo = true,
            )
        )
    }
}
