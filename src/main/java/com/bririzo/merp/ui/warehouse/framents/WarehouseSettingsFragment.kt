/*
 * Builds a preference screen of warehouse operation settings whose rows depend on the stock
 * picking zone, the optional picking type, server version flags from ErpService and module flags
 * from ErpPreference. Each switch or list sends user changes to a matching update method on
 * WarehouseSettingsViewModel, and onViewCreated collects that view model's flows to push stored
 * values back into the same widgets. The arguments written by newInstance are read twice: once to
 * build the view-model factory and once to decide which rows appear. A "RELOAD_SETTINGS" fragment
 * result makes the view model reload, a row opens FieldSettingsFragment, and pressing back reports
 * a changed group-lines setting through the activity result.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.bririzo.merp.R
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.util.StockPickingCode
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseSettingsViewModel
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.flow.collectLatest
import java.util.Locale

/**
 * Fragment to configure warehouse settings
 *
 */
class WarehouseSettingsFragment : BaseWarehouseSettingsFragment() {

    /**
     * All preference fields are lateinit and assigned in onCreatePreferences, which must run
     * before onViewCreated because the collectors there write to every one of them, including
     * those never added to the screen.
     */
    internal lateinit var applyDefaultLots: SwitchPreferenceCompat
    internal lateinit var enableOverflow: SwitchPreferenceCompat
    internal lateinit var suggestNextProductClusterPicking: SwitchPreferenceCompat
    internal lateinit var enableReusablePackagesCluster: SwitchPreferenceCompat
    internal lateinit var checkShippingInformation: SwitchPreferenceCompat
    internal lateinit var autocompleteQty: SwitchPreferenceCompat
    internal lateinit var askBackorder: ListPreference
    internal lateinit var askSplitOperation: ListPreference
    internal lateinit var showPrintAttachments: SwitchPreferenceCompat
    internal lateinit var addBoxesBeforeCluster: SwitchPreferenceCompat
    internal lateinit var multipleBoxesForOneTransfer: SwitchPreferenceCompat
    internal lateinit var showPutInPack: SwitchPreferenceCompat
    internal lateinit var showProductInformation: SwitchPreferenceCompat
    internal lateinit var hideQtyToReceive: SwitchPreferenceCompat
    internal lateinit var validatePickingBatch: SwitchPreferenceCompat
    internal lateinit var qualityCheckPerProductLine: SwitchPreferenceCompat
    internal lateinit var openDetailsScreenFirst: SwitchPreferenceCompat
    internal lateinit var allowMoveUnavailableQuantity: SwitchPreferenceCompat
    internal lateinit var showOnlyLotsFromSourceLocation: SwitchPreferenceCompat
    internal lateinit var changeLots: SwitchPreferenceCompat
    internal lateinit var groupLines: SwitchPreferenceCompat
    internal lateinit var defaultBatchMenu: ListPreference
    internal lateinit var useSettingsFromOperationType: SwitchPreferenceCompat

    /**
     * Lazy: the factory lambda runs on the first access of viewModel, so that access must happen
     * after the fragment is attached and has arguments, because requireArguments and
     * requireContext throw otherwise.
     */
    public override val viewModel by viewModels<WarehouseSettingsViewModel> {
        val uuidKey = uuid
        val typeBundle = requireArguments()
        // On API 33 and later the typed getSerializable overload is used; the older branch casts
        // with as?, so a missing or differently typed value becomes null in both paths.
        val pickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            typeBundle.getSerializable(ARG_STOCK_PICKING_TYPE, StockPickingType::class.java)
        } else {
            @Suppress("DEPRECATION")
            typeBundle.getSerializable(ARG_STOCK_PICKING_TYPE) as? StockPickingType
        }
        // Goes through the overridden getter, so a missing zone argument reaches the factory as
        // StockPickingZone.ALL rather than null.
        val stockPickingZone = stockPickingZone
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // getBoolean returns false when the key is absent, matching the newInstance default.
        val isFromBatchList = requireArguments().getBoolean(ARG_IS_FROM_BATCH_LIST)
        val isVentorBaseModuleInstalled = ErpPreference.getIsVentorBaseModuleInstalled(
            requireContext()
        )
        // Reads the same arguments bundle again; warehouse stays null when newInstance was called
        // without one.
        val warehouseBundle = requireArguments()
        val warehouse = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            warehouseBundle.getSerializable(ARG_WAREHOUSE, Warehouse::class.java)
        } else {
            @Suppress("DEPRECATION")
            warehouseBundle.getSerializable(ARG_WAREHOUSE) as? Warehouse
        }
        // The uuid, zone, picking type, default shared preferences, batch-list flag, base-module
        // flag and warehouse are fixed when the view model is first created and are not re-read
        // later.
        WarehouseSettingsViewModel.getFactory(
            uuidKey,
            pickingType,
            stockPickingZone,
            sharedPref,
            isFromBatchList,
            isVentorBaseModuleInstalled,
            warehouse
        )
    }

    /**
     * Recomputed from the arguments on every access rather than cached, so each check of
     * stockPickingZone below repeats the bundle lookup.
     */
    override val stockPickingZone: StockPickingZone
        get() {
            val bundle = requireArguments()
            val zone = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(ARG_STOCK_PICKING_ZONE, StockPickingZone::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable(ARG_STOCK_PICKING_ZONE) as? StockPickingZone
            }
            // A missing or wrongly typed zone falls back to ALL, which matches none of the
            // cluster, wave, output or incoming branches in onCreatePreferences.
            return zone ?: StockPickingZone.ALL
        }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Registered on the parent fragment manager with this fragment as lifecycle owner, so the
        // listener is removed when this fragment is destroyed; both the request key and the result
        // bundle are ignored, and any result under "RELOAD_SETTINGS" only triggers loadSettings.
        parentFragmentManager.setFragmentResultListener(
            "RELOAD_SETTINGS", this@WarehouseSettingsFragment
        ) { _: String, _: Bundle ->
            viewModel.loadSettings()
        }

        // Every key is prefixed with uuid, so switches shown for one uuid do not share stored keys
        // with those for another; the method reference also forces the lazy viewModel to be
        // created here if it was not created already.
        applyDefaultLots = SwitchPreferenceCompat(
            uuid + "apply_default_lots",
            R.string.apply_default_lots,
            R.string.apply_default_lots_summary,
            preferenceListener = viewModel::updateApplyDefaultLots
        )

        enableOverflow = SwitchPreferenceCompat(
            uuid + "enable_over_flow_key",
            R.string.enable_over_flow,
            R.string.enable_over_flow_summary,
            preferenceListener = viewModel::updateEnableOverflow
        )


        suggestNextProductClusterPicking = SwitchPreferenceCompat(
            uuid + "suggest_next_product_cluster_picking_key",
            R.string.blind_cluster_picking,
            R.string.suggest_next_pick_cluster_pick_summary,
            preferenceListener = viewModel::updateSuggestNextProductClusterPicking
        )

        enableReusablePackagesCluster = SwitchPreferenceCompat(
            uuid + "enable_reusable_packages_cluster",
            R.string.use_reusable_packages,
            R.string.use_reusable_packages_summary,
            preferenceListener = viewModel::updateEnableReusablePackagesCluster
        )

        checkShippingInformation = SwitchPreferenceCompat(
            uuid + "check_shipping_information",
            R.string.check_shipping_information,
            R.string.check_shipping_information_description,
            preferenceListener = viewModel::updateCheckShippingInformation
        )

        autocompleteQty = SwitchPreferenceCompat(
            uuid + "autocomplete_qty",
            R.string.autocomplete_qty_title,
            R.string.autocomplete_qty_description,
            preferenceListener = viewModel::updateAutocompleteQty
        )

        // The positional true is the defaultValue parameter of the private helper below, so this
        // switch starts on; the same applies to addBoxesBeforeCluster, showPutInPack,
        // showProductInformation, qualityCheckPerProductLine and changeLots, while the others
        // default to false.
        showPrintAttachments = SwitchPreferenceCompat(
            uuid + "show_print_attachments_button",
            R.string.show_print_attachments_title,
            R.string.show_print_attachments_summary,
            true,
            preferenceListener = viewModel::updateShowPrintAttachments
        )

        addBoxesBeforeCluster = SwitchPreferenceCompat(
            uuid + "add_boxes_before_cluster",
            R.string.add_boxes_before_cluster_title,
            R.string.add_boxes_before_cluster_summary,
            true,
            preferenceListener = viewModel::updateAddBoxesBeforeCluster
        )

        multipleBoxesForOneTransfer = SwitchPreferenceCompat(
            uuid + "multiple_boxes_for_one_transfer",
            R.string.multiple_boxes_for_one_transfer_title,
            R.string.multiple_boxes_for_one_transfer_summary,
            preferenceListener = viewModel::updateMultipleBoxesForOneTransfer
        )

        showPutInPack = SwitchPreferenceCompat(
            uuid + "show_put_in_pack_button",
            R.string.show_put_in_pack_title,
            R.string.show_put_in_pack_summary,
            true,
            preferenceListener = viewModel::updateShowPutInPack
        )

        showProductInformation = SwitchPreferenceCompat(
            uuid + "show_product_information",
            R.string.show_description_from_product_title,
            R.string.show_description_from_product_summary,
            true,
            preferenceListener = viewModel::updateShowProductInformation
        )

        // The key is used exactly as written. "ask" is passed as the default, and the trailing
        // lambda forwards only its first argument to the view model and ignores the second.
        askBackorder = ListPreference(
            uuid + "asr_backorder",
            R.string.ask_backorder,
            R.string.ask_backorder_summary,
            R.string.specify_behavior,
            "ask",
            entries = R.array.ask_backorder_names,
            entryValues = R.array.ask_backorder_values
        ) { entry, _ ->
            viewModel.updateAskBackorder(entry)
        }

        askSplitOperation = ListPreference(
            uuid + "ask_split_operation",
            R.string.ask_split_operation,
            R.string.ask_split_operation_summary,
            R.string.specify_behavior_on_split_operation,
            "ask",
            entries = R.array.ask_split_operations_names,
            entryValues = R.array.ask_split_operations_values
        ) { entry, _ ->
            viewModel.updateAskSplitOperation(entry)
        }

        hideQtyToReceive = SwitchPreferenceCompat(
            uuid + "hide_qty_to_receive",
            R.string.blind_reception_title,
            R.string.blind_reception_summary,
            preferenceListener = viewModel::updateHideQtyToReceive
        )

        validatePickingBatch = SwitchPreferenceCompat(
            uuid + "validate_picking_batch",
            R.string.validate_picking,
            R.string.validate_picking_summary,
            preferenceListener = viewModel::updateValidatePickingBatch
        )

        qualityCheckPerProductLine = SwitchPreferenceCompat(
            uuid + "quality_check_per_product_line",
            R.string.quality_check_per_product_line_title,
            R.string.quality_check_per_product_line_summary,
            true,
            preferenceListener = viewModel::updateQualityCheckPerProductLine
        )

        openDetailsScreenFirst = SwitchPreferenceCompat(
            uuid + "open_details_screen_first",
            R.string.activate_transfer_details,
            R.string.activate_transfer_details_summary,
            preferenceListener = viewModel::updateOpenDetailsScreenFirst
        )

        allowMoveUnavailableQuantity = SwitchPreferenceCompat(
            uuid + "move_reserved_quantities",
            R.string.allow_move_unavailable_quantity_title,
            R.string.allow_move_unavailable_quantity_summary,
            preferenceListener = viewModel::updateAllowMoveUnavailableQuantity
        )

        showOnlyLotsFromSourceLocation = SwitchPreferenceCompat(
            uuid + "show_only_lots_from_source_location",
            R.string.show_only_lots_from_source_location_title,
            R.string.show_only_lots_from_source_location_summary,
            preferenceListener = viewModel::updateShowOnlyLotsFromSourceLocation
        )

        changeLots = SwitchPreferenceCompat(
            uuid + "change_lots",
            R.string.change_lots_title,
            R.string.change_lots_summary,
            true,
            preferenceListener = viewModel::updateChangeLots
        )

        // Unlike the other keys, this one and the default batch menu key carry a
        // "WHTransferSettings." segment after the uuid.
        groupLines = SwitchPreferenceCompat(
            uuid + "WHTransferSettings.group_lines_batch",
            R.string.group_lines_title,
            R.string.group_lines_batch_summary,
            preferenceListener = viewModel::updateGroupLines
        )

        // "batch" is the default here and is also the fallback the defaultBatchMenu collector uses
        // when the view model emits null.
        defaultBatchMenu = ListPreference(
            uuid + "WHTransferSettings.default_batch_menu",
            R.string.default_batch_menu_title,
            R.string.default_batch_menu_summary,
            R.string.specify_behavior_default_batch,
            "batch",
            entries = R.array.choose_default_batch_names,
            entryValues = R.array.choose_default_batch_values
        ) { entry, _ ->
            viewModel.updateDefaultBatchMenu(entry)
        }

        useSettingsFromOperationType = SwitchPreferenceCompat(
            uuid + "use_settings_from_operation_type",
            R.string.use_settings_from_operation_type_title,
            R.string.use_settings_from_operation_type_summary,
            preferenceListener = viewModel::updateUseSettingsFromOperationType
        )

        // The picking type is read again here because the view-model factory keeps its own copy;
        // it is needed for the incoming-type check and for the field settings screen.
        val bundle = requireArguments()
        val pickingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(ARG_STOCK_PICKING_TYPE, StockPickingType::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getSerializable(ARG_STOCK_PICKING_TYPE) as? StockPickingType
        }
        // Server version flags are read once while the screen is built, so a version change
        // afterwards does not alter which rows appear until the screen is rebuilt.
        val is11Version = ErpService.getInstance().isV11AndHigher
        val is14Version = ErpService.getInstance().isV14AndHigher
        val isTrackingPackageModuleEnabled = ErpPreference.isTrackingPackage(requireContext())
        // This row has a fixed key without the uuid prefix, and it is always added, whatever the
        // zone or server version.
        val fieldsManagementFragmentPref = Preference(requireContext()).apply {
            key = "fields_management_fragment"
            setTitle(R.string.fields_management_title)
            setSummary(R.string.fields_management_summary)
            layoutResource = R.layout.widget_preference
            widgetLayoutResource = R.layout.arrow_widget
            setOnPreferenceClickListener {
                // Settings are saved before the current settings value is read and before the
                // field screen replaces this one, so the new screen opens after the save has been
                // requested.
                viewModel.saveSettingsWithCallback()
                // warehouseSettingsValue may be null; then packageVisible falls back to the
                // tracking-package module flag, and confirmDestinationLocationVisible is true. For
                // example, on v14 with CLUSTER_PICKING and enableReusablePackagesCluster true it
                // is false, but on v13 it is true.
                val warehouseSettings = viewModel.warehouseSettingsValue
                // Replaces the contents of settings_container and adds the transaction to the back
                // stack, so back returns here; commitAllowingStateLoss commits even after state is
                // saved, at the cost of the transaction possibly being lost if the activity is
                // restored.
                parentFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.settings_container,
                        FieldSettingsFragment.newInstance(
                            stockPickingZone = stockPickingZone,
                            stockPickingTypeId = pickingType,
                            initialFieldsSettingsVisibility = FieldsSettingVisibility(
                                ownerVisible = is11Version,
                                packageVisible = is11Version && (warehouseSettings?.isTrackingPackage
                                    ?: isTrackingPackageModuleEnabled),
                                // hidden only for cluster picking with reusable packages on v14+
                                confirmDestinationLocationVisible = !is14Version || stockPickingZone != StockPickingZone.CLUSTER_PICKING ||
                                        warehouseSettings == null ||
                                        !warehouseSettings.enableReusablePackagesCluster
                            ),
                            useSettingsFromOperationType = useSettingsFromOperationType.isChecked
                        ),
                        "com.bririzo.merp.ui.util.BackListenerFragment#TAG_BACK_LISTENER"
                    )
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
                // Returning true tells the preference framework the click was handled.
                true
            }
        }
        // Preferences appear in the order they are added, so this row is always first and the
        // conditional rows below keep their relative order.
        screen.addPreference(fieldsManagementFragmentPref)
        // PICKING_WAVE, CLUSTER_PICKING and WAVE_PICKING count as batch zones; every other zone,
        // including the ALL fallback, takes the non-batch branches below.
        val isClusterOrWave = stockPickingZone == StockPickingZone.PICKING_WAVE
                || stockPickingZone == StockPickingZone.CLUSTER_PICKING
                || stockPickingZone == StockPickingZone.WAVE_PICKING
        // isWave is a subset of isClusterOrWave without CLUSTER_PICKING, so group lines never
        // appear for cluster picking.
        val isWave = stockPickingZone == StockPickingZone.PICKING_WAVE ||
                stockPickingZone == StockPickingZone.WAVE_PICKING
        // Only batch zones on v16 or later show this switch, yet its isChecked is still read by
        // the field settings click handler on every zone, where it holds whatever the collector
        // last set.
        if (isClusterOrWave && ErpService.getInstance().isV16AndHigher) {
            screen.addPreference(useSettingsFromOperationType)
        }
        // groupLines.isChecked is compared in onBackPressed even when this switch was not added,
        // so on other zones that comparison uses the value pushed by the view-model flow.
        if (isWave && ErpService.getInstance().isV15AndHigher) {
            screen.addPreference(groupLines)
        }
        if (isClusterOrWave) {
            screen.addPreference(validatePickingBatch)
        }
        if (is11Version) {
            screen.addPreference(applyDefaultLots)
        }
        screen.addPreference(showOnlyLotsFromSourceLocation)
        screen.addPreference(enableOverflow)
        // Allow-move, open-details and change-lots share one condition, non-batch zones on v15 or
        // later, but are added at different points to keep their display positions.
        if (!isClusterOrWave && ErpService.getInstance().isV15AndHigher) {
            screen.addPreference(allowMoveUnavailableQuantity)
        }
        screen.addPreference(autocompleteQty)
        screen.addPreference(askBackorder)
        // Split-operation behaviour is offered from v9 on, in any zone.
        if (ErpService.getInstance().isV9AndHigher) {
            screen.addPreference(askSplitOperation)
        }
        // The default batch menu is shown only outside batch zones and only from v16 on.
        if (ErpService.getInstance().isV16AndHigher && !isClusterOrWave) {
            screen.addPreference(defaultBatchMenu)
        }
        screen.addPreference(showProductInformation)
        screen.addPreference(showPrintAttachments)
        // Uses the module flag read above, not the per-warehouse isTrackingPackage used for field
        // visibility.
        if (isTrackingPackageModuleEnabled) {
            screen.addPreference(showPutInPack)
        }
        // Cluster picking gets its own block of box and next-product switches; reusable packages
        // additionally require v14 or later.
        if (stockPickingZone == StockPickingZone.CLUSTER_PICKING) {
            screen.addPreference(suggestNextProductClusterPicking)
            screen.addPreference(addBoxesBeforeCluster)
            screen.addPreference(multipleBoxesForOneTransfer)
            if (is14Version) {
                screen.addPreference(enableReusablePackagesCluster)
            }
        }

        // The else-if makes these exclusive: the OUTPUT zone always gets the shipping check, and
        // only a non-output zone whose picking type is INCOMING can get the hide-quantity switch,
        // which also requires v11; a null picking type adds neither.
        if (stockPickingZone == StockPickingZone.OUTPUT) {
            screen.addPreference(checkShippingInformation)
        } else if (pickingType?.pickingTypeCode == StockPickingCode.INCOMING) {
            if (is11Version) {
                screen.addPreference(hideQtyToReceive)
            }
        }

        // Shown in any zone, depending only on the stored quality-checks availability flag.
        if (ErpPreference.getIsQualityChecksAvailable(requireContext())) {
            screen.addPreference(qualityCheckPerProductLine)
        }

        if (!isClusterOrWave && ErpService.getInstance().isV15AndHigher) {
            screen.addPreference(openDetailsScreenFirst)
        }
        if (!isClusterOrWave && ErpService.getInstance().isV15AndHigher) {
            screen.addPreference(changeLots)
        }

        // Fast scanning rows come from the base class and are added last, only outside batch
        // zones.
        if (!isClusterOrWave) {
            addFastScanningPreference(screen)
        }
        // The screen is attached only after all rows are added.
        setPreferenceScreen(screen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each flow gets its own coroutine; collectLatest cancels the block for an older value
        // when a newer one arrives, and each emission is written straight onto the matching
        // widget.
        launchOnCreated {
            viewModel.applyDefaultLots.collectLatest { applyDefaultLots ->
                this@WarehouseSettingsFragment.applyDefaultLots.isChecked =
                    applyDefaultLots
            }
        }
        launchOnCreated {
            viewModel.enableOverflow.collectLatest { enableOverflow ->
                this@WarehouseSettingsFragment.enableOverflow.isChecked = enableOverflow
            }
        }
        launchOnCreated {
            viewModel.suggestNextProductClusterPicking.collectLatest { suggestNextProductClusterPicking ->
                this@WarehouseSettingsFragment.suggestNextProductClusterPicking.isChecked =
                    suggestNextProductClusterPicking
            }
        }
        launchOnCreated {
            viewModel.enableReusablePackagesCluster.collectLatest { enableReusablePackagesCluster ->
                this@WarehouseSettingsFragment.enableReusablePackagesCluster.isChecked =
                    enableReusablePackagesCluster
            }
        }

        launchOnCreated {
            viewModel.checkShippingInformation.collectLatest { checkShippingInformation ->
                this@WarehouseSettingsFragment.checkShippingInformation.isChecked =
                    checkShippingInformation
            }
        }

        launchOnCreated {
            viewModel.autocompleteQty.collectLatest { autocompleteQty ->
                this@WarehouseSettingsFragment.autocompleteQty.isChecked =
                    autocompleteQty
            }
        }

        launchOnCreated {
            viewModel.showPrintAttachments.collectLatest { showPrintAttachments ->
                this@WarehouseSettingsFragment.showPrintAttachments.isChecked =
                    showPrintAttachments
            }
        }

        // Besides the selected value, the title is reset to the fixed resource string on every
        // emission.
        launchOnCreated {
            viewModel.askBackorder.collectLatest { askBackorder ->
                this@WarehouseSettingsFragment.askBackorder.apply {
                    value = askBackorder
                    title = requireContext().getString(R.string.ask_backorder)
                }
            }
        }

        launchOnCreated {
            viewModel.askSplitOperation.collectLatest { askSplitOperation ->
                this@WarehouseSettingsFragment.askSplitOperation.apply {
                    value = askSplitOperation
                    title = requireContext().getString(R.string.ask_split_operation)
                }
            }
        }

        launchOnCreated {
            viewModel.addBoxesBeforeCluster.collectLatest { addBoxesBeforeCluster ->
                this@WarehouseSettingsFragment.addBoxesBeforeCluster.isChecked =
                    addBoxesBeforeCluster
            }
        }

        launchOnCreated {
            viewModel.multipleBoxesForOneTransfer.collectLatest { multipleBoxesForOneTransfer ->
                this@WarehouseSettingsFragment.multipleBoxesForOneTransfer.isChecked =
                    multipleBoxesForOneTransfer
            }
        }

        launchOnCreated {
            viewModel.showPutInPack.collectLatest { showPutInPack ->
                this@WarehouseSettingsFragment.showPutInPack.isChecked =
                    showPutInPack
            }
        }

        launchOnCreated {
            viewModel.showProductInformation.collectLatest { showProductInformation ->
                this@WarehouseSettingsFragment.showProductInformation.isChecked =
                    showProductInformation
            }
        }

        launchOnCreated {
            viewModel.hideQtyToReceive.collectLatest { isHideQtyToReceive ->
                hideQtyToReceive.isChecked = isHideQtyToReceive
            }
        }

        launchOnCreated {
            viewModel.validatePickingBatch.collectLatest { validatePickingBatch ->
                this@WarehouseSettingsFragment.validatePickingBatch.isChecked =
                    validatePickingBatch
            }
        }

        launchOnCreated {
            viewModel.qualityCheckPerProductLine.collectLatest { qualityCheckPerProductLine ->
                this@WarehouseSettingsFragment.qualityCheckPerProductLine.isChecked =
                    qualityCheckPerProductLine
            }
        }

        launchOnCreated {
            viewModel.openDetailsScreenFirst.collectLatest { openDetailsScreenFirst ->
                this@WarehouseSettingsFragment.openDetailsScreenFirst.isChecked =
                    openDetailsScreenFirst
            }
        }

        launchOnCreated {
            viewModel.allowMoveUnavailableQuantity.collectLatest { allowMoveUnavailableQuantity ->
                this@WarehouseSettingsFragment.allowMoveUnavailableQuantity.isChecked =
                    allowMoveUnavailableQuantity
            }
        }

        launchOnCreated {
            viewModel.showOnlyLotsFromSourceLocation.collectLatest { showOnlyLotsFromSourceLocation ->
                this@WarehouseSettingsFragment.showOnlyLotsFromSourceLocation.isChecked =
                    showOnlyLotsFromSourceLocation
            }
        }

        launchOnCreated {
            viewModel.changeLots.collectLatest { changeLots ->
                this@WarehouseSettingsFragment.changeLots.isChecked =
                    changeLots
            }
        }

        launchOnCreated {
            viewModel.groupLines.collectLatest { groupLines ->
                this@WarehouseSettingsFragment.groupLines.isChecked = groupLines
            }
        }

        launchOnCreated {
            // A null emission becomes "batch"; the lower-case name is then turned into the stored
            // value, and an unmatched name sets the list value to null.
            viewModel.defaultBatchMenu.collectLatest { defaultBatchMenuValue ->
                defaultBatchMenu.value = getListPreferenceValue(
                    R.array.choose_default_batch_names,
                    R.array.choose_default_batch_values,
                    defaultBatchMenuValue ?: "batch"
                )
            }
        }

        launchOnCreated {
            viewModel.useSettingsFromOperationType.collectLatest { useSettingsFromOperationType ->
                this@WarehouseSettingsFragment.useSettingsFromOperationType.isChecked =
                    useSettingsFromOperationType
            }
        }
    }

    /**
     * Runs when back is pressed on this screen; the initial grouping value comes from the view
     * model, while the current value is read from the switch.
     */
    override fun onBackPressed(): Boolean {
        val wasInitiallyGrouped = viewModel.initialGroupedLinesValue
        // The result is set only when the value changed; otherwise any result the activity already
        // had is left alone.
        if (wasInitiallyGrouped != groupLines.isChecked) {
            val intent = Intent()
            intent.putExtra("GROUP_LINES_WAS_CHANGED", true)
            // If the fragment is detached, activity is null and no result is set, but the back
            // handling below still runs.
            activity?.setResult(Activity.RESULT_OK, intent)
        }
        return super.onBackPressed()
    }

    /**
     * Sets the enabled state of each preference in the list; an empty list changes nothing.
     */
    internal fun setPreferencesAvailability(prefs: List<Preference>, enable: Boolean) {
        prefs.forEach { it.isEnabled = enable }
    }

    /**
     * A private factory named after the class: it forwards key, title, summary and defaultValue
     * unchanged and passes preferenceListener as the onChange argument of the other
     * SwitchPreferenceCompat helper.
     */
    private fun SwitchPreferenceCompat(
        key: String,
        @StringRes title: Int,
        @StringRes summary: Int,
        defaultValue: Boolean = false,
        preferenceListener: (Boolean) -> Unit
    ): SwitchPreferenceCompat = SwitchPreferenceCompat(key, title, summary, defaultValue, onChange = preferenceListener)

    // Maps a lower-cased entry name to the value at the same index, or null if absent
    internal fun getListPreferenceValue(
        @ArrayRes namesArray: Int,
        @ArrayRes valuesArray: Int,
        entry: String
    ): String? {
        // valuesList holds the display names and valuesKeys the stored values; both arrays are
        // matched by position, so they must list entries in the same order.
        val valuesList = resources.getStringArray(namesArray)
        val valuesKeys = resources.getStringArray(valuesArray)
        // Only the names are lower-cased, using Locale.ROOT so the result does not depend on the
        // device language; entry is compared as given, so an entry containing capitals never
        // matches.
        val index = valuesList.indexOfFirst { it.lowercase(Locale.ROOT) == entry }
        // No match gives index -1, and getOrNull(-1) is null; a match past the end of a shorter
        // values array is null too. For example, a match at index 2 returns valuesKeys[2].
        return valuesKeys.getOrNull(index)
    }

    /**
     * These argument keys tie newInstance to the getSerializable and getBoolean reads above;
     * renaming one side alone makes those reads return null or false.
     */
    companion object {
        private const val ARG_STOCK_PICKING_ZONE = "arg_stock_picking_zone"

        private const val ARG_STOCK_PICKING_TYPE = "arg_stock_picking_type"

        private const val ARG_IS_FROM_BATCH_LIST = "arg_is_from_batch_list"

        private const val ARG_WAREHOUSE = "arg_warehouse"

        /**
         * Only the zone is required; picking type and warehouse default to null and the batch-list
         * flag to false.
         */
        fun newInstance(
            stockPickingZone: StockPickingZone,
            stockPickingType: StockPickingType? = null,
            isFromBatchList: Boolean = false,
            warehouse: Warehouse? = null
        ) = WarehouseSettingsFragment().apply {
            // Null picking type and warehouse are stored as null entries, which the reads above
            // turn back into null.
            arguments = bundleOf(
                ARG_STOCK_PICKING_ZONE to stockPickingZone,
                ARG_STOCK_PICKING_TYPE to stockPickingType,
                ARG_IS_FROM_BATCH_LIST to isFromBatchList,
                ARG_WAREHOUSE to warehouse
            )
        }
    }
}
