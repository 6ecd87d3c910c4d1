/*
 * Shows a full-width dialog where the user pages through a horizontal, snapping list of print
 * attachments, sets copy counts, picks a printer and hands the result to a listener. The
 * attachment list and default printer travel in the fragment arguments into the view model
 * factory. The view model holds the list, the selected position, the quantity mode and the chosen
 * printer, and the fragment collects its flows to redraw the views. Before the selection moves or
 * printing starts, the fragment parses the copies field and passes it to updateQty, so the shown
 * item's count is stored before another item's value replaces it.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentPrintAttachmentsBinding
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.components.ModelPickerDialogFragment
import com.bririzo.merp.ui.warehouse.adapters.AttachmentItemAdapter
import com.bririzo.merp.ui.warehouse.model.ErpRecordWithQty
import com.bririzo.merp.ui.warehouse.model.PrintNodeAttachLine
import com.bririzo.merp.ui.warehouse.viewmodels.PrintAttachmentsViewModel
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.launch

class PrintAttachmentsDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView, so any access before the view exists throws.
     */
    lateinit var binding: FragmentPrintAttachmentsBinding

    /**
     * Set only by newInstance and not stored in the arguments; while it is null, printing calls
     * nothing and only dismisses.
     */
    private var listener: Listener? = null

    /**
     * The factory lambda runs on first access and reads the arguments: API 33 and above use the
     * typed getSerializable, older versions the deprecated one. A missing or mistyped list becomes
     * an empty list, and a missing printer becomes null.
     */
    val viewModel: PrintAttachmentsViewModel by viewModels {
        @Suppress("DEPRECATION")
        val attachments =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable(
                    ARG_ATTACHMENTS,
                    ArrayList::class.java,
                )
            } else {
                requireArguments().getSerializable(ARG_ATTACHMENTS)
            } as? List<PrintNodeAttachLine> ?: emptyList()
        @Suppress("DEPRECATION")
        val defaultPrinter =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable(
                    ARG_DEFAULT_PRINTER,
                    ErpIdPair::class.java,
                )
            } else {
                requireArguments().getSerializable(ARG_DEFAULT_PRINTER)
            } as? ErpIdPair
        PrintAttachmentsViewModel.getFactory(
            attachments,
            defaultPrinter,
        )
    }

    val attachmentItemAdapter =
        AttachmentItemAdapter(
            object : AttachmentItemAdapter.Listener {
                // Selection is not set here; the smooth scroll ends in the idle state, and the
                // scroll listener then reads the snapped item.
                override fun onItemClicked(position: Int) {
                    // DO NOT CHANGE SELECTION ITEM POSITION. SelectedItemPosition will change inside scroll listener
                    binding.attachments.smoothScrollToPosition(position)
                }
            },
        )

    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
    }

    /**
     * Snaps the nearest item into the centre, and findSnapView later reports which item that is.
     */
    private val startSnapHelper =
        LinearSnapHelper()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Copies the window's current attributes, then applies them in the show listener with full
        // width and content height.
        val dialog = super.onCreateDialog(savedInstanceState)
        // Make it full width and WRAP_CONTENT for its height
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.setOnShowListener {
            dialog.window?.attributes = params
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPrintAttachmentsBinding.inflate(inflater, container, false)

        binding.attachments.layoutManager = layoutManager
        binding.attachments.adapter = attachmentItemAdapter

        startSnapHelper.attachToRecyclerView(binding.attachments)

        binding.attachments.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // After snapping settles, this is the item the user is looking at.
                        val centerView = startSnapHelper.findSnapView(layoutManager)

                        if (centerView != null) {
                            val position = layoutManager.getPosition(centerView)
                            // Empty or unparsable text counts as zero: "2.5" gives 2.5f, "abc"
                            // gives 0f.
                            val qty =
                                binding.copiesEditText.text
                                    ?.toString()
                                    ?.takeIf(String::isNotEmpty)
                                    ?.toFloatOrNull()
                                    ?: 0f
                            // updateQty runs while selectedItemPosition still points at the
                            // previously shown item, and the new position is stored only
                            // afterwards.
                            viewModel.updateQty(qty)
                            viewModel.selectedItemPosition = position
                        }
                    }
                }
            },
        )

        binding.btnForward.setOnClickListener {
            // Guards the upper bound: with 3 items at position 2, 3 < 3 fails and nothing happens.
            if (viewModel.selectedItemPosition + 1 < attachmentItemAdapter.itemCount) {
                viewModel.updateQty(binding.copiesEditText.text?.toString()?.takeIf(String::isNotEmpty)?.toFloatOrNull() ?: 0f)
                // Jumps without animation, so the position is incremented by hand here rather than
                // by the scroll listener.
                binding.attachments.scrollToPosition(viewModel.selectedItemPosition + 1)
                viewModel.selectedItemPosition++
            }
        }

        binding.btnBack.setOnClickListener {
            // At position 0 there is no previous item, so the click does nothing.
            if (viewModel.selectedItemPosition - 1 >= 0) {
                viewModel.updateQty(binding.copiesEditText.text?.toString()?.takeIf(String::isNotEmpty)?.toFloatOrNull() ?: 0f)
                binding.attachments.scrollToPosition(viewModel.selectedItemPosition - 1)
                viewModel.selectedItemPosition--
            }
        }

        binding.printerEditText.setOnClickListener {
            // Opens a picker over the "printnode.printer" model; a null pick leaves the current
            // printer unchanged.
            ModelPickerDialogFragment
                .newInstance(
                    "printnode.printer",
                )
                .apply {
                    setModelPickerListener(
                        object : ModelPickerDialogFragment.ModelPickerListener {
                            override fun pickedSingleModel(idName: ErpIdPair?) {
                                idName?.let(viewModel::applyPrinter)
                            }
                        },
                    )
                }
                .show(requireActivity().supportFragmentManager, "dialog")
        }

        binding.customQtyForEachAttachment.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setCustomQtyForEachAttachment(isChecked)
        }

        binding.btnDelete.setOnClickListener {
            viewModel.deleteCurrentItem()
        }

        binding.copiesEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Only shows or clears the error; the value reaches the view model through
                    // updateQty calls elsewhere.
                    val qty = s?.toString()?.takeIf(String::isNotEmpty)?.toFloatOrNull()
                    if (qty == null) {
                        binding.copiesTextInputLayout.error =
                            getString(R.string.please_input_correct_qty)
                    } else {
                        binding.copiesTextInputLayout.error = null
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            },
        )

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        binding.btnPrint.setOnClickListener {
            val printer = viewModel.selectedPrinter.value
            // With no printer, or a printer without a key, the dialog stays open and shows an
            // error.
            if (printer?.key == null) {
                binding.printerTextInputLayout.error = getString(R.string.correct_data)
                return@setOnClickListener
            }
            // Per-item mode saves the field into the shown item first, then sends every attachment
            // with its own quantity.
            if (viewModel.customQtyForEachAttachment.value) {
                viewModel.updateQty(binding.copiesEditText.text?.toString()?.takeIf(String::isNotEmpty)?.toFloatOrNull() ?: 0f)
                listener?.onItemsSelected(
                    viewModel.getCurrentAttachmentsWithQty(),
                    printer.key,
                )
                dismiss()
            } else {
                // Shared mode applies the field to every attachment: "3" with two items sends both
                // with qty 3. Invalid text sends nothing and leaves the dialog open.
                val qty =
                    binding.copiesEditText.text
                        ?.toString()
                        ?.takeIf(String::isNotEmpty)
                        ?.toFloatOrNull()
                qty?.let {
                    listener?.onItemsSelected(
                        viewModel.getCurrentAttachmentsWithQty().map {
                            it.copy(
                                qty = qty,
                            )
                        },
                        printer.key,
                    )
                    dismiss()
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            // Collection restarts with each view lifecycle and stops when the view is destroyed.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.customQtyForEachAttachment.collect {
                    // Both modes take the quantity from this field: one for all, or the shown item's.
                    binding.copiesTextInputLayout.visibility = View.VISIBLE
                    // Setting isChecked fires the checked listener, which passes the same value
                    // back to the view model.
                    binding.customQtyForEachAttachment.isChecked = it
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.attachments.collect { items ->
                    attachmentItemAdapter.submitList(items)
                    // An empty list hides the carousel, the name and the delete button, and
                    // disables printing.
                    val isEmpty = items.isEmpty()
                    binding.attachments.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    binding.attachmentName.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    binding.btnDelete.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    binding.btnPrint.isEnabled = !isEmpty
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.selectedAttachment.collect { item ->
                    binding.copiesEditText.setText(ValueHelper.floatToString(item.qty))
                    // Moves the cursor to the end so typing appends to the shown number.
                    binding.copiesEditText.setSelection(binding.copiesEditText.length())
                    binding.attachmentName.setText(item.record.name)
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.selectedPrinter.collect { printer ->
                    printer?.let {
                        // A chosen printer clears any earlier error from the print button; a null
                        // printer only empties the text.
                        binding.printerEditText.setText(printer.value)
                        binding.printerTextInputLayout.error = null
                    } ?: binding.printerEditText.setText("")
                }
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                // INVISIBLE keeps the buttons' space, so the layout does not shift at either end
                // of the list.
                viewModel.scrollButtonsState.collect { (backButtonVisible, forwardButtonVisible) ->
                    binding.btnBack.visibility =
                        if (backButtonVisible) View.VISIBLE else View.INVISIBLE
                    binding.btnForward.visibility =
                        if (forwardButtonVisible) View.VISIBLE else View.INVISIBLE
                }
            }
        }
    }

    /**
     * Receives the attachments with their copy counts and the chosen printer's id.
     */
    fun interface Listener {
        fun onItemsSelected(
            attachmentsWithQty: List<ErpRecordWithQty<PrintNodeAttachLine>>,
            printer: ErpId,
        )
    }

    companion object {
        private const val ARG_ATTACHMENTS = "arg_attachments"
        private const val ARG_DEFAULT_PRINTER = "arg_default_printer"

        @JvmStatic
        fun newInstance(
            attachments: List<PrintNodeAttachLine>,
            defaultPrinter: ErpIdPair?,
            listener: Listener,
        ): PrintAttachmentsDialogFragment =
            PrintAttachmentsDialogFragment().apply {
                this.listener = listener
                arguments =
                    Bundle().apply {
                        // Wrapped in an ArrayList because the Bundle needs a Serializable value;
                        // the factory reads it back as a List.
                        putSerializable(
                            ARG_ATTACHMENTS,
                            ArrayList(attachments),
                        )
                        putSerializable(ARG_DEFAULT_PRINTER, defaultPrinter)
                    }
            }
    }
}
