/*
 * Shows a screen for writing RFID tags for one product. RFID batches and user actions (checkboxes,
 * prefix and filter popups, the write button, swipe-to-refresh) go to WriteRfidTagsViewModel. Its
 * state comes back through observer classes and observe* functions, each collected in its own
 * coroutine tied to the view lifecycle. Barcode scans normally go to the base class. While the
 * manual serial dialog is open, scanInterceptor routes them into the dialog's field instead. The
 * binding is valid only between onCreateView and onDestroyView.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentWriteRfidTagsBinding
import com.bririzo.merp.emdk.MerpEMDKProvider
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.ErpBaseUserActivity
import com.bririzo.merp.ui.util.BaseScannerFragment
import com.bririzo.merp.ui.util.DialogUtil
import com.bririzo.merp.ui.warehouse.adapters.CheckedWriteRfidTagItemAdapter
import com.bririzo.merp.ui.warehouse.viewmodels.WriteRfidTagsViewModel
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.RfidTagData
import com.bririzo.merp.util.getDrawableFromAttr
import com.bririzo.merp.util.toPx
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Overrides BaseScannerFragment hooks: it turns RFID on, takes tag batches and intercepts
 * barcodes. Barcode lookup results are ignored.
 */
class WriteRfidTagsFragment : BaseScannerFragment() {

    companion object {
        private const val ARG_PRODUCT = "arg_product"

        /**
         * The product is stored as a Serializable under ARG_PRODUCT and read back only when the
         * fragment is first created.
         */
        fun newInstance(product: ErpIdPair): WriteRfidTagsFragment {
            return WriteRfidTagsFragment().apply {
                arguments = Bundle(1).apply {
                    putSerializable(ARG_PRODUCT, product)
                }
            }
        }
    }

    /**
     * The factory gets a lambda instead of the handler, so getRFIDHandler() runs only when the
     * view model invokes it.
     */
    internal val viewModel: WriteRfidTagsViewModel by viewModels {
        WriteRfidTagsViewModel.getFactory(this@WriteRfidTagsFragment) { getRFIDHandler() }
    }

    private var _binding: FragmentWriteRfidTagsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks that can outlive the
     * view must not touch it.
     */
    internal val binding get() = _binding!!

    /**
     * Non-null only while the manual serial dialog is shown. showManualSerialDialog sets it and
     * the dialog's dismiss listener clears it.
     */
    private var scanInterceptor: ((String) -> Unit)? = null

    /**
     * Built with the fragment, not the view, so the same adapter is reattached on each
     * onCreateView.
     */
    internal val adapter: CheckedWriteRfidTagItemAdapter = CheckedWriteRfidTagItemAdapter(
        object : CheckedWriteRfidTagItemAdapter.Listener {
            override fun onChecked(epc: String, isChecked: Boolean) {
                viewModel.checkItem(epc, isChecked)
            }

            override fun onLocateClicked(rfidTagData: RfidTagData) {
                // Uses the view model's stored item when it has one, and otherwise locates from
                // the raw tag data alone.
                val rfidTagItem = viewModel.getRfidTagItem(rfidTagData)
                val fragment = rfidTagItem?.let { LocateRfidTagFragment.newInstance(it) }
                    ?: LocateRfidTagFragment.newInstance(rfidTagData)
                // Replaces the content container and adds to the back stack, so Back returns to
                // this screen. The tag string is passed as-is.
                requireActivity().supportFragmentManager.beginTransaction().replace(
                    R.id.id_content, fragment, "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
                ).addToBackStack(null).commit()
            }

            override fun onSetSnClicked(rfidTagData: RfidTagData) {
                showManualSerialDialog(rfidTagData.tag)
            }
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWriteRfidTagsBinding.inflate(inflater, container, false)
        // Must run after inflation because it reads the binding.
        setupScanButton()
        val listView = binding.tagList
        listView.layoutManager = LinearLayoutManager(requireContext())
        listView.adapter = adapter

        binding.tagsCheckbox.setOnClickListener {
            viewModel.checkAll(binding.tagsCheckbox.isChecked)
        }

        binding.btnWriteTags.setOnClickListener {
            // Both nomenclature flags are read at click time, so preference changes apply to the
            // next write.
            viewModel.writeTags(
                ErpPreference.isEanNomenclatureSupport(context),
                ErpPreference.isProprietaryNomenclatureSupport(context)
            )
        }

        // Applies the product only on first creation. After a configuration change the view model
        // instance is kept and already has it.
        if (savedInstanceState == null) {
            arguments?.let { args ->
                val product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    args.getSerializable(ARG_PRODUCT, ErpIdPair::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    args.getSerializable(ARG_PRODUCT) as? ErpIdPair
                }
                product?.let { viewModel.applyProduct(it.key) }
            }
        }

        // Menu item ids are list indexes, so position 0 maps to prefix 6 and position 6 maps to
        // 12. Out-of-range positions are dropped by getOrNull.
        val onCompanyPrefixClick = {
            val values = (6..12).toList()
            showPopup(
                anchor = binding.companyPrefixArrow,
                values = values.map { it.toString() },
            ) { position ->
                values.getOrNull(position)?.let { viewModel.applyCompanyPrefix(it) }
            }
        }
        // Here the index equals the value, since the list starts at 0.
        val onFilterClick = {
            val values = (0..7).toList()
            showPopup(
                anchor = binding.filterArrow,
                values = values.map { it.toString() },
            ) { position ->
                values.getOrNull(position)?.let { viewModel.applyFilter(it) }
            }
        }

        binding.companyPrefixLabel.setOnClickListener { onCompanyPrefixClick() }
        binding.companyPrefixArrow.setOnClickListener { onCompanyPrefixClick() }
        binding.filterLabel.setOnClickListener { onFilterClick() }
        binding.filterArrow.setOnClickListener { onFilterClick() }

        binding.swipeRefresh.setColorSchemeColors(
            ContextCompat.getColor(requireContext(), R.color.action_bar),
            Color.WHITE,
        )

        binding.swipeRefresh.setOnRefreshListener {
            viewModel.clear()
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collector gets its own coroutine because collecting suspends. repeatOnLifecycle on
        // the view lifecycle stops it when the view is destroyed, and then the code after it runs.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                CheckedTagsObserver(this@WriteRfidTagsFragment).observe()
            }
        }

        lifecycleScope.launch {
            // A shared mutable holder lets the observer record the dialog it shows, so this
            // coroutine can hide it once the view's lifecycle ends.
            val progressDialog = Ref.ObjectRef<ProgressDialog?>()
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                LoadingDialogObserver(this@WriteRfidTagsFragment, progressDialog).observe()
            }
            // The progress dialog must not outlive the view
            progressDialog.element?.let {
                DialogUtil.hideDialog(it)
                progressDialog.element = null
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                ErrorSnackbarObserver(this@WriteRfidTagsFragment).observe()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                ProductNameObserver(this@WriteRfidTagsFragment).observe()
            }
            // Runs after the view is destroyed, clearing the product name this screen put in the
            // toolbar.
            setToolbarSubtitle(null)
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeCheckedToAll()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeCompanyPrefix()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeFilter()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                observeWriteEnabled()
            }
        }

        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                WriteRfidScreenActionsObserver(this@WriteRfidTagsFragment).observe()
            }
        }
    }

    override fun handleScannedCode(code: String?) {
        // Only non-empty codes are intercepted. A null or empty code goes to the base class even
        // while the dialog is open.
        if (scanInterceptor != null && !code.isNullOrEmpty()) {
            scanInterceptor?.invoke(code)
        } else {
            super.handleScannedCode(code)
        }
    }

    override fun isRfidEnabled(): Boolean = true

    override fun handleRfidTagData(rfidTagData: List<RfidTagData>) {
        // Empty batches are dropped without starting a coroutine.
        if (rfidTagData.isEmpty()) {
            return
        }
        lifecycleScope.launch {
            // If the fragment is detached, context is null and the batch is ignored.
            val context = context ?: return@launch
            viewModel.applyRfidTags(
                rfidTagData,
                ErpPreference.isEanNomenclatureSupport(context),
                ErpPreference.isProprietaryNomenclatureSupport(context)
            )
        }
    }

    /**
     * No-op, so base-class barcode lookups have no effect on this screen.
     */
    override fun processScanResult(barcode: String?, code: Int, record: ErpRecord?) = Unit

    override fun getActionBarTitle(): String {
        return getString(R.string.title_write_tags)
    }

    /**
     * Edits the manual serial for one tag. Scanned barcodes fill the field, and scanner and RFID
     * input are paused until the dialog closes.
     */
    private fun showManualSerialDialog(tag: String) {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.edit_text_custom_dialog, null)
        val textLayout = dialogView.findViewById<TextInputLayout>(R.id.name_text_input_layout)
        val editText = dialogView.findViewById<EditText>(R.id.name_edit_text)
        // Only digits can be typed, but pasted or scanned text still goes through the checks
        // below.
        editText.inputType = InputType.TYPE_CLASS_NUMBER

        // Clears the validation error once the value is edited
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                textLayout.error = null
            }
        })

        val title = dialogView.findViewById<TextView>(R.id.title)
        title.setText(R.string.scan_or_input_sn)

        scanInterceptor = { serialNumber ->
            editText.setText(serialNumber)
        }

        // The positive button's handler is empty here and replaced after show(), so a failed check
        // keeps the dialog open. getButton returns the button only once the dialog is shown.
        val dialog = AlertDialog.Builder(requireContext(), R.style.alertDialogTheme)
            .setCancelable(false)
            .setNeutralButton(R.string.cancel) { _, _ -> }
            .setPositiveButton(R.string.save) { _, _ -> }
            .setView(dialogView).create().apply {
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                show()
            }

        // Prefills the current serial for this tag, or an empty field when there is none.
        val serialNumber = viewModel.getManualSerial(tag)
        editText.setText(serialNumber.orEmpty())
        editText.requestFocus()

        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.setOnClickListener {
            val manualSerial = editText.getText()?.toString()?.trim()

            // A blank or whitespace-only entry clears the tag's serial and closes the dialog.
            if (manualSerial.isNullOrEmpty()) {
                viewModel.applyManualSerial(tag, null)
                dialog.dismiss()
                return@setOnClickListener
            }

            val value = manualSerial.toLongOrNull()
            // Accepts 0 through 274877906943. For example, 274877906944 or any non-numeric text
            // shows the error and keeps the dialog open.
            if (value == null || value !in 0L..0x3f_ffff_ffffL) {
                textLayout.error = getString(R.string.correct_data)
                return@setOnClickListener
            }

            // Stores the trimmed text, not the parsed number, so leading zeros such as "007" are
            // kept.
            viewModel.applyManualSerial(tag, manualSerial)
            dialog.dismiss()
        }

        switchScannerAndRfid(false)
        // Runs for both Save and Cancel, since both dismiss the dialog. It restores input and
        // detaches the interceptor.
        dialog.setOnDismissListener {
            switchScannerAndRfid(true)
            scanInterceptor = null
        }

        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Does nothing when the host activity is not an ErpBaseUserActivity.
     */
    fun setToolbarSubtitle(text: String?) {
        val activity = (activity as? ErpBaseUserActivity)
        activity?.toolBar?.subtitle = text
    }

    private fun setupScanButton() {
        // On EMDK devices the button uses 250 units converted by toPx, no top margin and the Zebra
        // image. Otherwise it uses 147 units, a 24-unit top margin and the barcode icon.
        if (MerpEMDKProvider.isEMDKSupported()) {
            binding.scanButton.layoutParams.height = requireContext().toPx(250f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(250f).toInt()
            // The margin is set only when the layout params are MarginLayoutParams.
            binding.scanButton.layoutParams.let { if (it is MarginLayoutParams) it else null }
                ?.topMargin = 0
            binding.scanButton.setImageDrawable(
                requireContext().getDrawableFromAttr(R.attr.zebraImage)
            )
        } else {
            binding.scanButton.layoutParams.height = requireContext().toPx(147f).toInt()
            binding.scanButton.layoutParams.width = requireContext().toPx(147f).toInt()
            binding.scanButton.layoutParams.let {
                if (it is MarginLayoutParams) it else null
            }?.apply { topMargin = requireContext().toPx(24f).toInt() }
            binding.scanButton.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_barcode)
            )
        }
    }

    /**
     * Builds a menu whose item ids are the value indexes. The callback receives the tapped index,
     * and every click is reported as handled.
     */
    private fun showPopup(
        anchor: View,
        values: List<String>,
        onSelected: (Int) -> Unit,
    ) {
        val popup = PopupMenu(anchor.context, anchor)
        values.forEachIndexed { index, value ->
            popup.menu.add(0, index, 0, value)
        }
        popup.setOnMenuItemClickListener { item ->
            item?.let { onSelected(it.itemId) }
            true
        }
        popup.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }
}
