/*
 * Shows the details of one stock picking: a card of optional header fields, item and pack counts,
 * tags and action buttons that start, continue, validate, sign, check quality or check
 * availability. Data arrives from the view model as flows, which are collected in three
 * repeatOnLifecycle blocks. Each emission is routed to updatePackCount, updateCardSkuAndItemsData,
 * updateCardPickingData, updateButton or updateUI, and each of these only shows, hides or fills
 * views. Button clicks go back to the view model, or open a dialog or batch screen. The binding
 * must exist from onCreateView before onViewCreated wires listeners, and the fragment must be
 * built with newInstance so the picking id argument is present.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bririzo.merp.R
import com.bririzo.merp.databinding.FragmentStockPickingBinding
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.util.BaseFragment
import com.bririzo.merp.ui.util.ErpFieldType
import com.bririzo.merp.ui.warehouse.SignatureDialogFragment
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.SkuAndItemsData
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPicking.Priority
import com.bririzo.merp.ui.warehouse.model.StockPickingListItems
import com.bririzo.merp.ui.warehouse.teammode.ui.showTeamModeValidateNotice
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeValidateGate
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeValidateNotice
import com.bririzo.merp.ui.warehouse.util.ListType
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingState
import com.bririzo.merp.ui.warehouse.util.globalViewModels
import com.bririzo.merp.ui.warehouse.util.setOnSafeClickListener
import com.bririzo.merp.ui.warehouse.util.transferToBatchMenu
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel
import com.bririzo.merp.ui.warehouse.views.FilterItem
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.launch

class StockPickingDetailsFragment : BaseFragment() {

    /**
     * The lambda supplies the picking id to globalViewModels by reading ARG_PICKING_ID from the
     * arguments, using the typed getSerializable on API 33 and later and a safe cast before that.
     * If the argument is missing, the final cast of null to ErpId throws, so the fragment must
     * come from newInstance.
     */
    internal val viewModel: StockPickingDetailsViewModel by globalViewModels({
        val serializable = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable(ARG_PICKING_ID, ErpId::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getSerializable(ARG_PICKING_ID) as? ErpId
            }
        }
        serializable as ErpId
    })
    /**
     * Assigned in onCreateView; every method here reads it, so calling any of them before the view
     * is created throws.
     */
    internal lateinit var binding: FragmentStockPickingBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentStockPickingBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The text is read when the long press happens, not when the listener is set, so later updates
     * to the view are what get copied. The handler returns true and consumes the long click even
     * when no ClipboardManager is available, in which case nothing is copied and no toast appears.
     */
    private fun setCopyToClipboardListener(vararg views: TextView) {
        views.forEach {
            it.setOnLongClickListener { _ ->
                val text = it.text.toString()
                val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
                    Toast.makeText(it.context, getString(R.string.copied, it.text), Toast.LENGTH_SHORT).show()
                }
                return@setOnLongClickListener true
            }
        }
    }

    /**
     * Only views that are visible and have non-empty text are kept, joined with newlines in
     * argument order. For example, a visible date "Mon", a gone partner view and a visible item
     * count "3 items" give "Mon\n3 items". If nothing qualifies, the clipboard is left untouched
     * and no toast is shown.
     */
    private fun copyDetailsToClipboard(vararg views: TextView) {
        val visibleTexts = views.filter { it.isVisible && !it.text.isNullOrEmpty() }
            .joinToString("\n") { it.text }
        if (visibleTexts.isNotEmpty()) {
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(visibleTexts, visibleTexts))
                Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order of this list fixes the line order of the copied text. Hidden fields drop out,
        // so the result matches what the card currently shows.
        binding.copyDetailsToClipboard.setOnClickListener {
            copyDetailsToClipboard(
                binding.tvAvailability,
                binding.textViewDate,
                binding.textViewPartner,
                binding.tvRecipientName,
                binding.tvOrderNr,
                binding.textViewDest,
                binding.textViewSourceDocument,
                binding.tvVendorRef,
                binding.textViewBackOrder,
                binding.textViewCarrier,
                binding.textViewWeight,
                binding.textViewShippingWeight,
                binding.textViewPriority,
                binding.textViewSku,
                binding.textViewItems,
                binding.tvPackCount,
                binding.assignedView,
                binding.trackingRef
            )
        }
        // These five views get long-press copying here; initCard gives the rest of the card's text
        // views the same listener.
        setCopyToClipboardListener(
            binding.assignedView,
            binding.trackingRef,
            binding.tvVendorRef,
            binding.tvAvailability,
            binding.tvPackCount
        )

        binding.btnCompleteTransfer.setOnClickListener {
            Events.eventPickingDetails("validate")
            viewModel.completeTransfer()
        }
        binding.btnSign.setOnClickListener { signatureDialog() }
        binding.btnQualityChecks.setOnClickListener { actionCheckQuality(viewModel.pickingValue) }
        binding.btnStartTransfer.setOnSafeClickListener {
            Events.eventPickingDetails("start_transfer")
            viewModel.startTransfer()
        }
        // Called before the collectors start, so the click listeners and the tag layout resource
        // are in place before the first data arrives.
        initCard()
        //observe view model

        lifecycleScope.launch {
            // This block is tied to the view lifecycle and stops when the view is destroyed. The
            // blocks below are tied to it as well.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.getQualityChecksAvailable().collect {
                        binding.btnQualityChecks.isVisible = it
                    }
                }

                launch {
                    viewModel.getPackCount().collect(this@StockPickingDetailsFragment::updatePackCount)
                }

                launch {
                    viewModel.getPickingLiveData().collect(this@StockPickingDetailsFragment::updateCardPickingData)
                }

                launch {
                    viewModel.getSkuAndItemsLiveData().collect(this@StockPickingDetailsFragment::updateCardSkuAndItemsData)
                }
            }
        }

        // Emissions here drive the buttons and the assignee, tracking and tag views, kept apart
        // from the card data above.
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {

                launch {
                    // Each emission carries the picking and its pack operation data together, so
                    // the button state is always computed from one matching pair.
                    viewModel.getPickingDataUpdate().collect {
                        updateButton(it.picking, it.pickingListPackOperationData)
                    }
                }

                launch {
                    viewModel.getStockPickingValue().collect {
                        updateUI(it)
                    }
                }

            }
        }
        lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    // The emitted value itself is ignored. Any change only forces the activity to
                    // rebuild its options menu.
                    viewModel.getActiveBarcode().collect {
                        mActivity.invalidateOptionsMenu()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The menu is rebuilt on every resume so it reflects the picking state after returning
        // from another screen.
        requireActivity().invalidateOptionsMenu()

    }

    override fun shouldRewriteTitle(): Boolean = false

    private fun signatureDialog() {
        // The signature dialog receives the current picking's id and is shown on the activity's
        // fragment manager rather than this fragment's child manager.
        SignatureDialogFragment.newInstance(viewModel.pickingValue.id)
                .show(mActivity.supportFragmentManager, "dialog")
    }

    /**
     * Makes the card flat, adds long-press copying to the card fields and, on V17 and later, sets
     * the tag item layout. The batch link does nothing when the picking has no batchId.
     */
    private fun initCard() {
        binding.cardView.cardElevation = 0f
        setCopyToClipboardListener(
            binding.textViewDate,
            binding.textViewPartner,
            binding.textViewDest,
            binding.tvRecipientName,
            binding.tvOrderNr,
            binding.textViewBackOrder,
            binding.textViewSourceDocument,
            binding.textViewCarrier,
            binding.textViewWeight,
            binding.textViewShippingWeight,
            binding.textViewPriority,
            binding.textViewSku,
            binding.textViewItems
        )
        if (ErpService.getInstance().isV17AndHigher) {
            binding.tagsView.setResId(R.layout.component_crm_tag)
        }
        binding.tvRelatedBatch.setOnClickListener {
            viewModel.pickingValue.batchId?.let { transferToBatch(it) }
        }
    }

    private fun transferToBatch(batchId: ErpIdPair) {
        // A defaultBatchMenu of "batch" or "batch_picking" maps to BATCH_PICKING, and any other
        // non-null value maps to CLUSTER_PICKING. Null also falls back to BATCH_PICKING, so
        // "cluster" gives CLUSTER_PICKING and a null value gives BATCH_PICKING.
        val listType = viewModel.defaultBatchMenu?.let {
            if (it == "batch" || it == "batch_picking") {
                ListType.BATCH_PICKING
            } else {
                ListType.CLUSTER_PICKING
            }
        } ?: ListType.BATCH_PICKING
        transferToBatchMenu(requireContext(), batchId, listType)
    }

    internal fun updatePackCount(packCount: Int) {
        // Any non-zero count shows the line, including a negative one; zero hides it. For example,
        // 3 shows the number_of_packages text formatted with 3.
        if (packCount != 0) {
            binding.tvPackCount.text = getString(R.string.number_of_packages, packCount)
            binding.tvPackCount.visibility = View.VISIBLE
        } else {
            binding.tvPackCount.visibility = View.GONE
        }
    }

    internal fun updateCardSkuAndItemsData(skuAndItemsData: SkuAndItemsData) {
        // items is compared as a float and sku is converted to float only for formatting. Each
        // line is hidden unless its value is above zero, so 0 SKUs with 2.5 items shows only the
        // items line.
        val (sku, items) = skuAndItemsData
        if (items > 0) {
            binding.textViewItems.text = getString(R.string.number_item, ValueHelper.floatToString(items))
            binding.textViewItems.visibility = View.VISIBLE
        } else {
            binding.textViewItems.visibility = View.GONE
        }

        if (sku > 0) {
            binding.textViewSku.text = getString(R.string.number_sku, ValueHelper.floatToString(sku.toFloat()))
            binding.textViewSku.visibility = View.VISIBLE
        } else {
            binding.textViewSku.visibility = View.GONE
        }

    }

    internal fun updateCardPickingData(picking: StockPicking) {
        val sourceDocument = picking.sourceDocument
        val relatedBatch = picking.batchId
        // The batch link shows the batch's display value. Assigning paintFlags replaces all of the
        // view's paint flags with underline alone.
        if (ValueHelper.isEmpty(picking.batchId)) {
            binding.tvRelatedBatch.visibility = View.GONE
        } else {
            binding.tvRelatedBatch.text = relatedBatch.value
            binding.tvRelatedBatch.paintFlags = Paint.UNDERLINE_TEXT_FLAG
            binding.tvRelatedBatch.visibility = View.VISIBLE
        }

        if (ValueHelper.isEmpty(sourceDocument)) {
            binding.textViewSourceDocument.visibility = View.GONE
        } else {
            binding.textViewSourceDocument.visibility = View.VISIBLE
            binding.textViewSourceDocument.text = sourceDocument
        }
        if (ValueHelper.isEmpty(picking.carrier)) {
            binding.textViewCarrier.visibility = View.GONE
        } else {
            binding.textViewCarrier.visibility = View.VISIBLE
            binding.textViewCarrier.text = picking.carrier.value
        }
        if (ValueHelper.isEmpty(picking.weightWithUom)) {
            binding.textViewWeight.visibility = View.GONE
        } else {
            binding.textViewWeight.visibility = View.VISIBLE
            binding.textViewWeight.text = getString(R.string.format_weight, picking.weightWithUom)
        }
        if (ValueHelper.isEmpty(picking.shippingWeightWithUom)) {
            binding.textViewShippingWeight.visibility = View.GONE
        } else {
            binding.textViewShippingWeight.visibility = View.VISIBLE
            binding.textViewShippingWeight.text = getString(R.string.format_shipping_weight, picking.shippingWeightWithUom)
        }
        // UNKNOWN and NOT_URGENT priorities are not shown. On V14 and later, a NORMAL priority is
        // drawn in the red text colour.
        if (picking.priority == Priority.UNKNOWN || picking.priority == Priority.NOT_URGENT) {
            binding.textViewPriority.visibility = View.GONE
        } else {
            binding.textViewPriority.visibility = View.VISIBLE
            binding.textViewPriority.setText(picking.priority.resource)
            if (ErpService.getInstance().isV14AndHigher && picking.priority == Priority.NORMAL) {
                binding.textViewPriority.setTextColor(resources.getColor(R.color.red_text))
            }
        }
        val destValue = picking.destination?.value
        // When the short-location preference is on and the destination is non-empty, only the text
        // that ValueHelper.substringAfterLast returns for '/' is shown. Otherwise the full value,
        // possibly null, is set.
        val text = if (ErpPreference.showShortLocationName(mActivity) && !ValueHelper.isEmpty(destValue)) {
            ValueHelper.substringAfterLast(destValue,'/')
        } else {
            destValue
        }
        binding.textViewDest.text = text
        if (picking.partner != null) {
            binding.textViewPartner.text = picking.partner?.value
            binding.textViewPartner.visibility = View.VISIBLE
        } else {
            binding.textViewPartner.visibility = View.GONE
        }
        if (picking.scheduledDatePicking != null) {
            // The scheduled date is formatted as a DATE_TIME field in the session's time zone.
            val dateForDisplay = ValueHelper.applyDateTimeTranslation(mActivity, picking.scheduledDatePicking, ErpFieldType.DATE_TIME, ErpService.getInstance().session.timeZone)
            binding.textViewDate.text = dateForDisplay.toString()
            binding.textViewDate.visibility = View.VISIBLE
        } else {
            binding.textViewDate.visibility = View.GONE
        }
        // This method always hides the vendor reference, so copy-all and long-press only see it if
        // something else shows it.
        binding.tvVendorRef.visibility = View.GONE
        if (picking.backOrder != null) {
            binding.textViewBackOrder.text = picking.backOrder.value
            binding.textViewBackOrder.visibility = View.VISIBLE
        } else {
            binding.textViewBackOrder.visibility = View.GONE
        }
    }

    internal fun updateButton(picking: StockPicking, stockPickingListItems: StockPickingListItems) {
        // Both main buttons are hidden first and then re-shown by the rules below, so no earlier
        // state carries over between emissions.
        binding.btnCompleteTransfer.visibility = View.GONE
        binding.btnStartTransfer.visibility = View.GONE
        if (StockPickingState.isStateReady(picking.state)) {
            // In the ready state, remaining operations to pick show Start and block Validate, and
            // a true quality_check_todo also blocks it. Any completed operation then forces
            // Validate visible anyway. For example, 2 operations left and 1 completed give a
            // visible "continue" Start button and a visible Validate.
            var complete = true
            if (!ValueHelper.isEmpty(stockPickingListItems.operationsToPick)) {
                binding.btnStartTransfer.visibility = View.VISIBLE
                complete = false
            }
            if (!ValueHelper.isEmpty(stockPickingListItems.completeOperations)) {
                binding.btnStartTransfer.setText(R.string.label_continue_transfer)
            } else {
                binding.btnStartTransfer.setText(R.string.label_start_transfer)
            }
            if (picking.contains("quality_check_todo")) {
                complete = complete and !picking.getBooleanValue("quality_check_todo")
            }
            binding.btnCompleteTransfer.visibility = if (complete) View.VISIBLE else View.GONE
            if (!ValueHelper.isEmpty(stockPickingListItems.completeOperations)) {
                binding.btnCompleteTransfer.visibility = View.VISIBLE
            }
        }
        // A CONFIRMED picking always shows Validate, whatever the ready-state rules decided.
        if (StockPickingState.CONFIRMED == picking.state) {
            binding.btnCompleteTransfer.visibility = View.VISIBLE
        }
        if (!ErpService.getInstance().isV10) {
            // && binds tighter than ||, so the V19 check applies only to the pack-operation
            // clause. Even on V19 and later, the isShowCheckAvailibility flag or a
            // PARTIALLY_AVAILABLE state still shows the button.
            if (picking.isShowCheckAvailibility || picking.state == StockPickingState.PARTIALLY_AVAILABLE
                    || (!picking.packOperationExist() && listOf(StockPickingState.ASSIGNED, StockPickingState.CONFIRMED, StockPickingState.PARTIALLY_AVAILABLE)
                            .contains(picking.state)) && !ErpService.getInstance().isV19andHigher) {
                binding.btnCheckAvailability.visibility = View.VISIBLE
                binding.btnCheckAvailability.setText(R.string.check_availability)
                binding.btnCheckAvailability.setOnClickListener {
                    Events.eventPickingDetails("check_availability")
                    viewModel.checkAvailability()
                }
            } else {
                binding.btnCheckAvailability.visibility = View.GONE
            }
        } else {
            binding.btnCheckAvailability.visibility = View.GONE
        }
        if (picking.isShowMarkAsTodo) {
            binding.btnCheckAvailability.visibility = View.VISIBLE
            binding.btnCheckAvailability.setText(R.string.mark_as_todo)
            binding.btnCheckAvailability.setOnClickListener {
                Events.eventPickingDetails("mark_as_done")
                viewModel.confirmTransfer()
            }
        }
        binding.btnSign.visibility = if (isEnabledSignDelivery(picking)) View.VISIBLE else View.GONE
        // This must run after Validate's visibility is settled, since the banner is shown only
        // while Validate is visible. Lines count as processed when no operations remain to pick.
        applyTeamModeValidateGate(
            picking,
            allLinesProcessed = ValueHelper.isEmpty(stockPickingListItems.operationsToPick),
        )

        mActivity.invalidateOptionsMenu()

    }

    /**
     * Apply team mode gate on "Validate": disable it when not allowed,
     * show the notice banner, if there is one, while "Validate" is visible.
     */
    private fun applyTeamModeValidateGate(
        picking: StockPicking,
        allLinesProcessed: Boolean,
    ) {
        val gate = teamModeValidateGate(picking)
        // Validate may stay visible but disabled when the gate does not allow it.
        binding.btnCompleteTransfer.isEnabled = gate.allowed
        val notice = teamModeValidateNotice(gate, allLinesProcessed)
        binding.teamModeValidateBanner.isVisible =
            binding.btnCompleteTransfer.isVisible && notice != null
        notice?.let { binding.teamModeValidateBanner.showTeamModeValidateNotice(it) }
    }

    private fun isEnabledSignDelivery(picking: StockPicking): Boolean{
        // The sign button needs all three: V14 or later, an outgoing picking code and the
        // delivery-sign preference on.
        return ErpService.getInstance().isV14AndHigher
                && StockPickingCode.OUTGOING == picking.pickingCode
                && ErpPreference.isDeliverySignEnabled(mActivity)
    }

    internal fun updateUI(picking: StockPicking) {
        val assignedTo = picking.responsibleUser?.value
        if (assignedTo != null) {
            binding.assignedView.text = assignedTo
            binding.assignedView.visibility = View.VISIBLE
        } else {
            binding.assignedView.visibility = View.GONE
        }
        // The tracking reference is shown only when it is non-null and non-empty; this method has
        // no branch that hides it.
        picking.trackingRef?.takeIf(String::isNotEmpty)?.also {
            binding.trackingRef.apply {
                visibility = View.VISIBLE
                text = it
            }
        }
        binding.btnStartTransfer.requestFocus()
        // The quality-checks button is also driven by the getQualityChecksAvailable collector, and
        // whichever of the two writes last decides its visibility.
        binding.btnQualityChecks.isVisible = picking.isCheckTodo && picking.state != StockPickingState.DONE
        if (ErpService.getInstance().isV17AndHigher) {
            initTagLayout(picking)
        }
    }

    private fun initTagLayout(picking: StockPicking) {
        // Nothing is added when the picking has no sale order or no CRM tags; each tag becomes a
        // FilterItem with its name and colour.
        picking.saleOrder?.getCRMTags()
                ?.map { FilterItem(it.displayName, it.color) }
                ?.let { binding.tagsView.addTags(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both known result codes for the move-packages request hide Start. Other request or
        // result codes change nothing, and super is still called.
        when (requestCode) {
            REQUEST_CODE_MOVE_PACKAGES -> {
                when (resultCode) {
                    RESULT_CODE_ALL_PACKAGES_DONE -> binding.btnStartTransfer.visibility = View.GONE
                    RESULT_CODE_HAVE_NOT_COMPLETED_PACKAGE -> binding.btnStartTransfer.visibility = View.GONE
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun actionCheckQuality(stockPicking: StockPicking) {
        // No dialog opens when the view model has no quality-check product ids.
        val productIds = viewModel.qualityCheckProductIds.takeIf { it.isNotEmpty() }
        productIds ?: return
        // Finishing and failing both reload the picking and its operations, but only while the
        // fragment is still attached, because the dialog can outlive it.
        val listener = object : QualityCheckDialog.Listener {
            override fun onFinish() {
                if (isAdded) {
                    viewModel.reloadPickingWithOperations()
                }
            }

            override fun onFail() {
                if (isAdded) {
                    viewModel.reloadPickingWithOperations()
                }
            }
        }
        // The dialog gets a single-element id list for this picking, the product ids, null, true
        // and the listener.
        val dialog = QualityCheckDialog.newInstance(
            listOf(stockPicking.id),
            productIds,
            null,
            true,
            listener
        )
        dialog.show(requireActivity().supportFragmentManager, "dialog")
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // An Enter key press triggers the Start button's click handler when Start is visible and
        // consumes the event. Key-up events, other keys, or a hidden Start all fall through to the
        // base handler.
        if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val bToApprove = binding.btnStartTransfer.takeIf { it.isVisible }
            bToApprove?.let {
                bToApprove.callOnClick()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    companion object {
        /**
         * The request code and the first two result codes are the values that onActivityResult
         * compares against.
         */
        private const val REQUEST_CODE_MOVE_PACKAGES = 1
        const val RESULT_CODE_ALL_PACKAGES_DONE = 1
        const val RESULT_CODE_HAVE_NOT_COMPLETED_PACKAGE = 2
        const val RESULT_CODE_TRANSFER_VALIDATED = 4

        /**
         * The view model lambda reads this key from the arguments, and newInstance writes it.
         */
        const val ARG_PICKING_ID = "PackOperationDetailsFragment.ARG_PICKING_ID"

        const val ARG_CHANGED_PICKING_ID = "PackOperationDetailsFragment.ARG_CHANGED_PICKING_ID"

        /**
         * The only place that sets ARG_PICKING_ID, which the view model lambda requires.
         */
        fun newInstance(pickingId: ErpId) = StockPickingDetailsFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_PICKING_ID, pickingId)
            }
        }
    }

}
