/*
 * Shows unknown or unexpected tag items in a dialog that fills the screen width.
 * Recognized-product issues come first, then products not in the transfer, then unknown products
 * or encodings. Lists assigned to items are sorted and handed to the adapter. Tapping an entry
 * forwards it to the listener's onLocateItem, and destroying the view calls onCancel. The listener
 * is only set through newInstance.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bririzo.merp.databinding.FragmentUnknownTagsBinding
import com.bririzo.merp.ui.warehouse.adapters.UnknownTagItemAdapter
import com.bririzo.merp.ui.warehouse.model.UnknownTagItem

class UnknownTagsDialog : DialogFragment() {

    private var _binding: FragmentUnknownTagsBinding? = null
    private val binding get() = _binding!!

    var items: List<UnknownTagItem>? = null
        set(value) {
            // sortedBy is stable, so items with equal priority keep the order they were given in;
            // assigning null stores null.
            field = value?.sortedBy {
                getSortingPriority(it)
            }

            // Submits the sorted field rather than the raw argument. The adapter is created with
            // the dialog, so the list can be set before any view exists.
            adapter.submitList(items)
        }

    private var listener: Listener? = null

    private val adapter = UnknownTagItemAdapter { item -> listener?.onLocateItem(item) }

    /**
     * Lower numbers sort first; the when covers every listed subtype, so a new subtype needs a
     * priority here.
     */
    private fun getSortingPriority(item: UnknownTagItem): Int {
        return when (item) {
            is UnknownTagItem.MoreThanPlanned -> 0
            is UnknownTagItem.RecognizedProductSerialAlreadyExists -> 0
            is UnknownTagItem.RecognizedProductUnknownSerial -> 0

            is UnknownTagItem.NotInTransferProduct -> 1

            is UnknownTagItem.UnknownEncodingNotInTransfer -> 2
            is UnknownTagItem.UnknownProduct -> 2
            is UnknownTagItem.UnknownEncoding -> 2
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUnknownTagsBinding.inflate(inflater, container, false)
        binding.btnCancel.setOnClickListener { dismiss() }

        binding.tags.layoutManager = LinearLayoutManager(requireContext())
        binding.tags.adapter = adapter

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The size is applied once the dialog is shown, giving the window full parent width and a
        // height that wraps its content.
        dialog.setOnShowListener {
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return dialog
    }

    /**
     * onCancel runs whenever the view is torn down, including after the Cancel button dismisses
     * the dialog, and before the binding is cleared.
     */
    override fun onDestroyView() {
        listener?.onCancel()
        super.onDestroyView()
        _binding = null
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: Listener) = UnknownTagsDialog().apply {
            this.listener = listener
        }
    }

    interface Listener {
        fun onCancel()
        fun onLocateItem(item: UnknownTagItem)
    }
}
