/*
 * Shows a non-cancelable, full-width dialog that lists located RFID tags. The list is built from
 * one of three argument sets that the factory methods write: product and lot ids, raw tag data, or
 * resolved tag items. onCreateView passes these arguments to LocatedTagsViewModel, and
 * onViewCreated collects its items into the adapter. Tapping a row posts a fragment result under
 * REQUEST_KEY and dismisses the dialog; every dismissal then posts ARG_DISMISSED under the same
 * key. While the dialog is open, callers can push more scans through onRfidTagData and handle keys
 * through keyListener.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.databinding.FragmentLocatedTagsBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.adapters.RfidTagItemStateAdapter
import com.bririzo.merp.ui.warehouse.model.RfidTagItem
import com.bririzo.merp.ui.warehouse.model.RfidTagItemState
import com.bririzo.merp.ui.warehouse.viewmodels.LocatedTagsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.RfidTagData
import kotlinx.coroutines.launch

class LocatedTagsDialogFragment: DialogFragment() {

    /**
     * Built through LocatedTagsViewModel.Factory and scoped to this fragment, so every argument
     * and scan below feeds the same instance.
     */
    private val viewModel by viewModels<LocatedTagsViewModel> { LocatedTagsViewModel.Factory }

    /**
     * Throws if read outside the span from onCreateView to onDestroyView, where _binding is set.
     */
    private val binding get() = requireNotNull(_binding)
    private var _binding: FragmentLocatedTagsBinding? = null

    /**
     * Same rule as binding; _adapter lives for exactly the same span.
     */
    private val adapter get() = requireNotNull(_adapter)
    private var _adapter: RfidTagItemStateAdapter? = null

    /**
     * Key listener of the dialog. Applied right away if the dialog exists,
     * otherwise once the dialog is shown.
     */
    var keyListener: DialogInterface.OnKeyListener? = null
        set(value) {
            field = value
            // Before onCreateDialog, dialog is null and this does nothing; the stored value is
            // applied later by the show listener in onCreateDialog.
            dialog?.setOnKeyListener(value)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLocatedTagsBinding.inflate(inflater, container, false)
        _adapter = RfidTagItemStateAdapter(object : RfidTagItemStateAdapter.Listener {
            override fun onItemClick(item: RfidTagItemState) {
                // Only Success carries a resolved RfidTagItem; any other state sends just its raw
                // tag data, so the receiver must check which key is present.
                if (item is RfidTagItemState.Success) {
                    setFragmentResult(
                        REQUEST_KEY,
                        bundleOf(ARG_RFID_TAG_ITEM to (item.rfidTagItem))
                    )
                } else {
                    setFragmentResult(
                        REQUEST_KEY,
                        bundleOf(ARG_RFID_TAG_DATA to (item.rfidTagData))
                    )
                }
                // dismiss leads to onDismiss, so ARG_DISMISSED is posted right after this
                // selection under the same REQUEST_KEY.
                dismiss()
            }
        })

        binding.btnClose.setOnClickListener { dismiss() }
        binding.items.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@LocatedTagsDialogFragment.adapter
        }

        arguments?.let {
            // -1 marks an absent id. For example, newInstance(productId) with no lot never writes
            // ARG_LOT_ID, so lotId reads -1 and applyLotId is skipped.
            val productId = it.getLong(ARG_PRODUCT_ID, -1L)
            if (productId != -1L) viewModel.applyProductId(ErpId(productId))

            val lotId = it.getLong(ARG_LOT_ID, -1L)
            if (lotId != -1L) viewModel.applyLotId(ErpId(lotId))

            // API 33 and later use the typed getSerializable; older versions use the deprecated
            // form with a safe cast. In both cases the element type is only an unchecked cast.
            val rfidItems = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(
                    ARG_RFID_TAG_ITEMS,
                    ArrayList::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(ARG_RFID_TAG_ITEMS) as? ArrayList<*>
            } as ArrayList<RfidTagItem>?
            if (rfidItems != null) {
                viewModel.applyRfidTagItems(rfidItems.toList())
            } else {
                val rfidTags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getSerializable(ARG_RFID_TAG_DATA_LIST, ArrayList::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    it.getSerializable(ARG_RFID_TAG_DATA_LIST) as? ArrayList<*>
                } as ArrayList<RfidTagData>?
                if (rfidTags != null) {
                    val context = requireContext()
                    // The nomenclature flags come from preferences at this moment, the same way
                    // onRfidTagData reads them for later scans.
                    viewModel.applyRfidTagData(
                        rfidTagDataList = rfidTags.toList(),
                        eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(context),
                        proprietaryNomenclatureSupport = ErpPreference.isProprietaryNomenclatureSupport(context),
                    )
                }
            }
        }

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Back presses and outside taps cannot close the dialog; it closes through the close
            // button, a row tap or an explicit dismiss.
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            setOnShowListener {
                window?.let {
                    // Replaces the window attributes with a copy that is widened to full width and
                    // sized to its content; copyFrom keeps the other attributes.
                    it.attributes = WindowManager.LayoutParams().apply {
                        copyFrom(it.attributes)
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                }

                // Applies a keyListener that was assigned before the dialog existed.
                setOnKeyListener(keyListener)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so it stops once the view is destroyed and
            // never calls submitList after _adapter is cleared.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.items.collect {
                    adapter.submitList(it)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Posted before super so that every close reports ARG_DISMISSED, including a close after a
        // row tap.
        setFragmentResult(REQUEST_KEY, bundleOf(ARG_DISMISSED to true))
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding and adapter so the fragment holds no views between onDestroyView and a
        // new onCreateView.
        _binding = null
        _adapter = null
    }

    /**
     * Needs an attached context, because requireContext throws otherwise; the ViewModel decides
     * how the new data combines with the current list.
     */
    fun onRfidTagData(rfidTagData: List<RfidTagData>) {
        val context = requireContext()
        viewModel.applyRfidTagData(
            rfidTagDataList = rfidTagData,
            eanNomenclatureSupport = ErpPreference.isEanNomenclatureSupport(context),
            proprietaryNomenclatureSupport = ErpPreference.isProprietaryNomenclatureSupport(
                context
            ),
        )
    }

    companion object {
        /**
         * One key serves all results; receivers tell them apart by whether ARG_RFID_TAG_ITEM,
         * ARG_RFID_TAG_DATA or ARG_DISMISSED is present.
         */
        const val REQUEST_KEY = "LocatedTagsDialogFragment.REQUEST_KEY"

        /**
         * Set to true when the dialog is dismissed.
         */
        const val ARG_DISMISSED = "LocatedTagsDialogFragment.ARG_DISMISSED"

        /**
         * Optional. RFID Tag data item.
         *
         * @see newInstanceRfidTagItems
         */
        const val ARG_RFID_TAG_ITEM = "LocatedTagsDialogFragment.ARG_RFID_TAG_ITEM"

        /**
         * Optional. RFID Tag data.
         *
         * @see newInstance
         */
        const val ARG_RFID_TAG_DATA = "LocatedTagsDialogFragment.ARG_RFID_TAG_DATA"

        /**
         * Optional. ProductId of items to locate.
         *
         * @see newInstance
         */
        const val ARG_PRODUCT_ID = "LocatedTagsDialogFragment.ARG_PRODUCT_ID"

        /**
         * Optional. RFID tag data to locate.
         *
         * @see newInstance
         */
        const val ARG_RFID_TAG_DATA_LIST = "LocatedTagsDialogFragment.ARG_RFID_TAG_DATA_LIST"

        /**
         * Optional. RFID items to locate.
         *
         * @see newInstanceRfidTagItems
         */
        const val ARG_RFID_TAG_ITEMS = "LocatedTagsDialogFragment.ARG_RFID_TAG_ITEMS"

        /**
         * Optional. LotId of items to locate.
         *
         * @see newInstance
         */
        const val ARG_LOT_ID = "LocatedTagsDialogFragment.ARG_LOT_ID"

        /**
         * @param productId product of the items to locate.
         *
         * @param lotId optional lot of the items to locate.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(productId: ErpId, lotId: ErpId? = null): LocatedTagsDialogFragment {
            val args = Bundle().apply {
                // productId is always written; ARG_LOT_ID is written only for a non-null lot,
                // which onCreateView reads as -1 when missing.
                putLong(ARG_PRODUCT_ID, productId.longValue())
                lotId?.let { putLong(ARG_LOT_ID, it.longValue()) }
            }
            return LocatedTagsDialogFragment().apply {
                arguments = args
            }
        }

        @JvmStatic
        fun newInstance(rfidTagDataList: Collection<RfidTagData>): LocatedTagsDialogFragment {
            val args = Bundle().apply {
                // Copies into an ArrayList so the collection can be stored with putSerializable
                // and read back as ArrayList in onCreateView.
                putSerializable(ARG_RFID_TAG_DATA_LIST, ArrayList(rfidTagDataList))
            }
            return LocatedTagsDialogFragment().apply {
                arguments = args
            }
        }

        @JvmStatic
        fun newInstanceRfidTagItems(rfidTagItems: Collection<RfidTagItem>): LocatedTagsDialogFragment {
            val args = Bundle().apply {
                // Stored under ARG_RFID_TAG_ITEMS, which onCreateView checks before
                // ARG_RFID_TAG_DATA_LIST.
                putSerializable(ARG_RFID_TAG_ITEMS, ArrayList(rfidTagItems))
            }
            return LocatedTagsDialogFragment().apply {
                arguments = args
            }
        }
    }
}
