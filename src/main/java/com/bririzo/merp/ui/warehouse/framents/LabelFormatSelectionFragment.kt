/*
 * Shows a dialog where the user picks a label format, a ZLD label when the chosen format is ZLD,
 * and a print quantity, then reports the choice through a listener. The companion's newInstance
 * packs the format list, optional ZLD labels and optional default format into the arguments
 * bundle, and onCreateView reads them back to fill two popup pickers. Watchers on the text fields
 * keep the quantity error and the ZLD picker's visibility in step with what the user typed.
 * Confirm matches the typed names back to list entries by name, so names are expected to be unique
 * within each list.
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
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.DialogFragment
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentLabelFormatSelectionBinding
import com.bririzo.merp.ui.warehouse.model.ZldLabel
import java.io.Serializable

class LabelFormatSelectionFragment : DialogFragment() {

    /**
     * Set only by newInstance and kept only in this field, not in the arguments bundle; confirm
     * does nothing with the choice while it is null.
     */
    private var listener: Listener? = null
    private lateinit var binding: FragmentLabelFormatSelectionBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLabelFormatSelectionBinding.inflate(inflater, container, false)

        // Updates the quantity error on every keystroke; confirm reruns the same parsing and does
        // nothing until the quantity is valid.
        binding.quantityEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.quantityTextInputLayout.error = quantityError(s)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // A missing argument, or one that is not a list, leaves an empty list, so the format popup
        // has no items and confirm can never match a format.
        val formats =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                -> requireArguments().getSerializable(ARG_FORMATS, ArrayList::class.java)
                else
                -> requireArguments().getSerializable(ARG_FORMATS)
            }
                    as? List<FormatSelection>
                ?: emptyList()
        // A null label list from newInstance ends up here as an empty list.
        val zldLabels =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                -> requireArguments().getSerializable(ARG_ZLD_LABELS, ArrayList::class.java)
                else
                -> requireArguments().getSerializable(ARG_ZLD_LABELS)
            }
                    as? List<ZldLabel>
                ?: emptyList()

        (
            when {
                // A default format shows its name; without one, the first format's name is shown
                // instead, and with no formats the field stays as the layout left it.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                -> requireArguments().getSerializable(ARG_DEFAULT_FORMAT, FormatSelection::class.java)
                else
                -> requireArguments().getSerializable(ARG_DEFAULT_FORMAT)
            }
                    as? FormatSelection
                )
            ?.let { binding.formatEditText.setText(it.name) }
            ?: formats
                .firstOrNull()
                ?.let { binding.formatEditText.setText(it.name) }

        // Each click builds a new popup from the format names, and picking an item copies its
        // title into the field, which fires the format watcher below.
        binding.formatEditText.setOnClickListener {
            PopupMenu(requireContext(), binding.quantityTextInputLayout).let { popupMenu ->
                formats.forEach {
                    popupMenu.menu.add(it.name)
                }
                popupMenu.setOnMenuItemClickListener {
                    binding.formatEditText.setText(it.title)
                    true
                }
                popupMenu.show()
            }
        }
        // Same pattern as the format picker, filled from the ZLD label names.
        binding.zldLabelEditText.setOnClickListener {
            PopupMenu(requireContext(), binding.zldLabelInputLayout).let { popupMenu ->
                zldLabels.forEach {
                    popupMenu.menu.add(it.name)
                }
                popupMenu.setOnMenuItemClickListener {
                    binding.zldLabelEditText.setText(it.title)
                    true
                }
                popupMenu.show()
            }
        }

        binding.formatEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the ZLD label picker only when the typed text exactly matches a format
                // whose code marks it as ZLD; unknown text hides it.
                binding.zldLabelInputLayout.visibility =
                    when (formats.firstOrNull { it.name == s?.toString() }?.isZld()) {
                        true
                        -> View.VISIBLE

                        else
                        -> View.GONE
                    }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        // The dialog stays open, with no callback, when the quantity is invalid or the format text
        // matches no format.
        binding.btnConfirm.setOnClickListener {
            getQuantityFromInput()?.also { quantity ->
                formats
                    .firstOrNull { it.name == binding.formatEditText.text?.toString() }
                    ?.also { formatSelection ->
                        val zldLabel
                        =
                            if (formatSelection.isZld())
                                // For a ZLD format this is null when the label text matches no
                                // label, and the listener still receives that null.
                                zldLabels.firstOrNull { it.name == binding.zldLabelEditText.text?.toString() }
                            else
                                null

                        listener?.onItemSelected(formatSelection, zldLabel, quantity)

                        dismiss()
                    }
            }
        }

        return binding.root
    }

    /**
     * Starts from the dialog window's current attributes and changes only width and height to fill
     * the screen width.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window?.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The widened attributes are written to the window only once the dialog is shown.
        dialog.setOnShowListener {
            dialog.window?.attributes = params
        }
        return dialog
    }

    private fun getQuantityFromInput(): Int? = parseQuantity(binding.quantityEditText.text)
    /**
     * Builds the error text: "100000" parses as an Int outside 1..MAX_QUANTITY, and as a Long it
     * exceeds the limit, so the too-large warning appears; "0", "-5" or letters get the
     * positive-quantity warning.
     */
    private fun quantityError(text: CharSequence?): String {
        return if (parseQuantity(text) != null) {
            ""
        } else {
            if (isQuantityTooLarge(text)) {
                getString(R.string.warning_quantity_too_large, MAX_QUANTITY)
            } else {
                getString(R.string.warning_need_to_set_positive_quantity)
            }
        }
    }

    interface Listener {
        fun onItemSelected(formatSelection: FormatSelection, zldLabel: ZldLabel?, quantity: Int)
    }

    data class FormatSelection(val code: String, val name: String) : Serializable {
        /**
         * A format counts as ZLD only when its code equals this exact string, so matching is by
         * code while the pickers match by name.
         */
        fun isZld(): Boolean = code == "zld_label"
    }

    companion object {

        private const val ARG_FORMATS = "arg_formats"
        private const val ARG_ZLD_LABELS = "arg_zld_labels"
        private const val ARG_DEFAULT_FORMAT = "arg_default_format"

        /**
         * Upper bound of the accepted range 1..MAX_QUANTITY, also passed into the too-large
         * warning text.
         */
        private const val MAX_QUANTITY = 99_999

        @JvmStatic
        fun newInstance(
            formatSelections: List<FormatSelection>,
            listener: Listener
        ): LabelFormatSelectionFragment =
            newInstance(
                formatSelections,
                null,
                null as? FormatSelection,
                listener
            )

        @JvmStatic
        fun newInstance(
            formatSelections: List<FormatSelection>,
            zldLabels: List<ZldLabel>?,
            listener: Listener
        ): LabelFormatSelectionFragment =
            newInstance(
                formatSelections,
                zldLabels,
                null as? FormatSelection,
                listener
            )

        /**
         * Lists are copied into ArrayLists so they can be stored with putSerializable. The shorter
         * overloads pass a null cast to FormatSelection, which types the argument so the call
         * resolves to this overload.
         */
        @JvmStatic
        fun newInstance(
            formatSelections: List<FormatSelection>, zldLabels: List<ZldLabel>? = null,
            defaultFormat: FormatSelection? = null,
            listener: Listener
        ): LabelFormatSelectionFragment {
            return LabelFormatSelectionFragment().also { fragment ->
                fragment.listener = listener
                fragment.arguments = Bundle().apply {
                    putSerializable(ARG_FORMATS, ArrayList(formatSelections))
                    // A null list is stored as null and is read back later as an empty list.
                    putSerializable(ARG_ZLD_LABELS, zldLabels?.let(::ArrayList))
                    putSerializable(ARG_DEFAULT_FORMAT, defaultFormat)
                }
            }
        }

        /**
         * Returns null for null, non-numeric, out-of-Int-range or out-of-range input: "42" gives
         * 42, while "0" and "100000" give null.
         */
        internal fun parseQuantity(text: CharSequence?): Int? {
            return text
                ?.toString()
                ?.toIntOrNull()
                ?.takeIf { it in 1..MAX_QUANTITY }
        }

        /**
         * Parses as a Long so values just beyond the limit are caught, but text too long for a
         * Long parses to null, counts as 0 and gets the positive-quantity warning instead.
         */
        internal fun isQuantityTooLarge(text: CharSequence?): Boolean {
            return (text?.toString()?.toLongOrNull() ?: 0L) > MAX_QUANTITY
        }
    }
}
