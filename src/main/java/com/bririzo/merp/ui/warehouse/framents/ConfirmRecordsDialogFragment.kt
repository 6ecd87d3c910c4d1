/*
 * Shows a non-cancelable dialog listing records that must each be confirmed. The records are
 * serialized into the arguments and handed to ConfirmRecordsViewModel through a factory. A record
 * is confirmed either by the host forwarding a scanned code to onScan, or by a manual pick from a
 * ModelPickerDialogFragment opened from an adapter row. The fragment collects the view model's
 * item list into the adapter. Once every item is confirmed it posts RESULT_CONFIRMED under
 * REQUEST_KEY and dismisses; the close button posts RESULT_CLOSED instead. Build instances through
 * newInstance so the arguments exist.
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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bririzo.merp.databinding.FragmentConfirmRecordsBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.adapters.ConfirmRecordItemAdapter
import com.bririzo.merp.ui.warehouse.viewmodels.ConfirmRecordsViewModel
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.launch

class ConfirmRecordsDialogFragment : DialogFragment() {

    private val viewModel: ConfirmRecordsViewModel by viewModels { viewModelDelegate }

    /**
     * The factory runs lazily on first access to viewModel, after the arguments are set. Android
     * 13 and later use the typed getSerializable overload, older versions the untyped one.
     * requireNotNull throws if the records are missing or not an ArrayList.
     */
    private val viewModelDelegate: ViewModelProvider.Factory
        get() {
            val records = requireNotNull(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(ARG_RECORDS, ArrayList::class.java) else requireArguments().getSerializable(ARG_RECORDS)
                    as? ArrayList<*>)
            // The cast is unchecked; the elements are assumed to be the ErpIdPair values that
            // newInstance stored.
            @Suppress("UNCHECKED_CAST")
            return ConfirmRecordsViewModel.getFactory(records.toList() as List<ErpIdPair>)
        }

    /**
     * The binding and adapter exist only between onCreateView and onDestroyView; their non-null
     * getters throw outside that window.
     */
    private var _binding: FragmentConfirmRecordsBinding? = null
    private val binding get() = _binding!!
    private var _adapter: ConfirmRecordItemAdapter? = null
    private val adapter get() = _adapter!!

    /**
     * This is set by newInstance but kept outside the arguments bundle, and it is applied only in
     * onCreateDialog.
     */
    private var onKeyListener: DialogInterface.OnKeyListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot dismiss the dialog, so only the close button or
        // full confirmation ends it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        _binding = FragmentConfirmRecordsBinding.inflate(inflater, container, false)

        _adapter = ConfirmRecordItemAdapter(ErpPreference.getManualInput(requireContext())) { manualRecordInput(it) }

        // The title view is shown only for a non-empty title and collapsed otherwise.
        val title = arguments?.getString(ARG_TITLE, "")
        if (!title.isNullOrEmpty()) {
            binding.title.text = title
            binding.title.visibility = View.VISIBLE
        } else {
            binding.title.visibility = View.GONE
        }
        binding.btnClose.setOnClickListener {
            // The result is posted before dismiss so the listener registered for REQUEST_KEY
            // receives RESULT_CLOSED.
            setFragmentResult(
                REQUEST_KEY,
                bundleOf(
                    RESULT_CODE to RESULT_CLOSED
                )
            )
            dismiss()
        }

        binding.items.layoutManager = LinearLayoutManager(requireContext())
        binding.items.adapter = adapter

        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // The width is applied once the window is shown. For example, a 1080 px wide display gives
        // 1080 × 0.97 = 1047.6, truncated to 1047 px.
        dialog.setOnShowListener {
            val window = dialog.window ?: return@setOnShowListener

            val lp = WindowManager.LayoutParams()
            lp.copyFrom(window.attributes)
            val metrics = resources.displayMetrics
            lp.width = (metrics.widthPixels * 0.97).toInt()
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }

        onKeyListener?.let {
            dialog.setOnKeyListener(it)
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Tying collection to the view lifecycle cancels it when the view is destroyed, so the
            // adapter getter is not used after onDestroyView clears it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.confirmRecordItems.collect {
                    adapter.submitList(it)
                    // Close with a confirmed result once every record has been confirmed
                    if (it.isNotEmpty() && it.all { it.confirmed }) {
                        // An empty list never reaches this point, even though all() is true for an
                        // empty list.
                        setFragmentResult(REQUEST_KEY, bundleOf(RESULT_CODE to RESULT_CONFIRMED))
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        _adapter = null
    }

    /**
     * The host forwards scanned codes here; the view model decides whether a code matches a
     * record.
     */
    fun onScan(code: String) {
        viewModel.confirmRecord(code)
    }

    private fun manualRecordInput(id: ErpId) {
        // Nothing opens when the model argument is missing or empty.
        arguments?.getString(ARG_MODEL, "")?.let {
            if (!it.isNullOrEmpty()) {
                val dialogFragment = ModelPickerDialogFragment.newInstance(it)
                dialogFragment.setModelPickerListener(object : ModelPickerDialogFragment.ModelPickerListener {
                    override fun pickedSingleModel(selection: ErpIdPair?) {
                        // Only a pick whose key equals this row's id confirms it; a null or
                        // different selection is ignored.
                        if (selection?.key == id) {
                            viewModel.confirmRecord(id)
                        }
                    }
                })
                // The child fragment manager ties the picker to this dialog's lifecycle.
                dialogFragment.show(childFragmentManager, "dialog")
            }
        }
    }

    companion object {
        private const val ARG_RECORDS = "ConfirmRecordsDialogFragment.ARG_RECORDS"
        private const val ARG_MODEL = "ConfirmRecordsDialogFragment.ARG_MODEL"
        private const val ARG_TITLE = "ConfirmRecordsDialogFragment.ARG_TITLE"
        const val REQUEST_KEY = "ConfirmRecordsDialogFragment.REQUEST_KEY"
        const val RESULT_CODE = "ConfirmRecordsDialogFragment.RESULT_CODE"
        const val RESULT_CONFIRMED = 1
        const val RESULT_CLOSED = 2

        fun newInstance (title: String, model: String, records: List<ErpIdPair>, onKeyListener: DialogInterface.OnKeyListener? = null) =
            ConfirmRecordsDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MODEL, model)
                    // The records are copied into an ArrayList so they can be stored with
                    // putSerializable.
                    putSerializable(ARG_RECORDS,  ArrayList(records))
                }
                this.onKeyListener = onKeyListener
            }
    }
}
