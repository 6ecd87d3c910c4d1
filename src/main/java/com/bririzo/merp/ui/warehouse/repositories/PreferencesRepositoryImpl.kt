/*
 * Reads warehouse operation settings from a local preferences store and saves and restores a
 * per-user filter configuration as JSON. Almost every getter appends a fixed key suffix to the
 * caller's uuid and passes the caller's default straight to dataSource. Three tracking flags
 * instead use fixed keys with a false default. The filter settings are keyed by a prefix built
 * from the current session's user id, the stored server URL and the database name. On reading, the
 * stored JSON is parsed first as a VentorFilter and converted; if that fails, it is parsed
 * directly as VentorFilterSettings.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.VentorFilter
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings
import com.bririzo.merp.ui.warehouse.source.PreferencesLocalDataSource

/**
 * Keeps no state of its own beyond dataSource, so instances over the same source always return the
 * same values for the same keys.
 */
class PreferencesRepositoryImpl(
    private val dataSource: PreferencesLocalDataSource
) : PreferencesRepository {
    /**
     * These three flags ignore any uuid and return false when the key was never written, so they
     * are shared by every caller of this repository.
     */
    override fun isTrackingPackage(): Boolean =
        dataSource.getBoolean("group_tracking_lot", false)

    override fun isTrackingOwner(): Boolean =
        dataSource.getBoolean("group_tracking_owner", false)

    override fun isTrackingLot(): Boolean =
        dataSource.getBoolean("group_production_lot", false)

    /**
     * The key is the uuid with the suffix appended and no separator, e.g. uuid "abc" reads
     * "abcmove_multiple_products_key"; the suffix strings below are the stored keys, so changing
     * one makes previously saved values unreachable and the default is returned instead.
     */
    override fun moveMultipleProducts(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "move_multiple_products_key", defaultValue)
    }

    override fun holdSourceLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "hold_source_location_key", defaultValue)
    }

    override fun holdDestinationLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "hold_destination_location_key", defaultValue)
    }

    override fun holdInventoryLocation(uuid: String, defaultValue: Boolean): Boolean {
        // Unlike several neighbouring getters, this suffix has no "_key" ending; whatever code
        // writes this setting must use exactly this string.
        return dataSource.getBoolean(uuid + "hold_inventory_location", defaultValue)
    }

    override fun applySourceLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "apply_source_location_key", defaultValue)
    }

    override fun allowMoveMore(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "allow_move_more", defaultValue)
    }

    override fun lotForLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "lot_for_location", defaultValue)
    }

    /**
     * String-valued setting: the stored text is returned unchanged, or defaultValue when absent,
     * and interpreting it is left to the caller.
     */
    override fun askInternalTransfer(uuid: String, defaultValue: String): String {
        return dataSource.getString(uuid + "ask_save_internal_transfer", defaultValue)
    }

    override fun autoFillLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "auto_fill_inventory_location", defaultValue)
    }

    override fun startInventoryWithOne(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "start_inventory_with_one", defaultValue)
    }

    override fun prohibitionOnUpdatingInventory(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "prohibition_on_updating_inventory", defaultValue)
    }

    override fun managePackages(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "package_button_key", defaultValue)
    }

    override fun ventorEntirePackage(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "ventor_entire_package", defaultValue)
    }

    override fun createPackages(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "create_package_button_key", defaultValue)
    }

    override fun manageOwner(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "owner_button_key", defaultValue)
    }

    override fun hideProductsQuantity(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "hide_products_quantity", defaultValue)
    }

    override fun fastPrinting(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "fast_printing", defaultValue)
    }

    override fun showRelocateButton(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_relocate_button", defaultValue)
    }

    override fun hideApplyButton(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "hide_apply_button", defaultValue)
    }

    override fun showInventoryLine(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_all_line", defaultValue)
    }

    override fun applyAllLinesAutomatically(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "apply_all_lines_automatically", defaultValue)
    }

    override fun startCountFromZero(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "start_count_from_zero", defaultValue)
    }

    override fun confirmLot(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_lot", defaultValue)
    }

    override fun blindInventory(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "blind_inventory", defaultValue)
    }

    override fun setQtyToZero(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "set_qty_to_zero", defaultValue)
    }

    override fun enableOverflow(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "enable_over_flow_key", defaultValue)
    }

    override fun allowValidateLess(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "allow_validate_less", defaultValue)
    }

    override fun allowManualEditing(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "allow_manual_editing", defaultValue)
    }

    override fun useDefaultPackageName(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "use_default_package_name", defaultValue)
    }

    override fun packAllItems(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "pack_all_items", defaultValue)
    }

    override fun checkShippingInformation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "check_shipping_information", defaultValue)
    }

    override fun groupLines(uuid: String, defaultValue: Boolean): Boolean {
        // The suffix itself contains "WHTransferSettings.", giving keys such as
        // "abcWHTransferSettings.group_lines" for uuid "abc".
        return dataSource.getBoolean(uuid + "WHTransferSettings.group_lines", defaultValue)
    }

    override fun groupLinesBatch(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "WHTransferSettings.group_lines_batch", defaultValue)
    }

    override fun setAutoValidate(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "set_auto_validate", defaultValue)
    }

    override fun groupQuants(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "grouping_quants", defaultValue)
    }

    override fun showScrapButton(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_scrap_button", defaultValue)
    }

    override fun showQtyDialogPoSo(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "po_so_show_qty_dialog", defaultValue)
    }

    override fun confirmSourcePackage(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_source_package_key", defaultValue)
    }

    override fun confirmSourceLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_source_location_key", defaultValue)
    }

    override fun changeSourceLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "change_source_location_key", defaultValue)
    }

    override fun scanSourceLocationOnce(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "scan_source_location_once_key", defaultValue)
    }

    override fun suggestNextProduct(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "suggest_next_product_key", defaultValue)
    }

    override fun confirmProduct(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_product_key", defaultValue)
    }

    override fun confirmDestinationLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_destination_location_key", defaultValue)
    }

    override fun receiveLineAutomatically(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "receive_line_automatically", defaultValue)
    }

    override fun allowChangeDestination(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "allow_change_destination_key", defaultValue)
    }

    override fun requireDestPackage(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "require_scan_dest_package", defaultValue)
    }

    override fun replaceDestLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "replace_dest_location", defaultValue)
    }

    override fun enableReusablePackagesCluster(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "enable_reusable_packages_cluster", defaultValue)
    }

    override fun applyDefaultLots(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "apply_default_lots", defaultValue)
    }

    override fun suggestNextProductClusterPicking(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "suggest_next_product_cluster_picking_key", defaultValue)
    }

    override fun autocompleteQty(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "autocomplete_qty", defaultValue)
    }

    override fun showPrintAttachments(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_print_attachments_button", defaultValue)
    }

    override fun addBoxesBeforeCluster(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "add_boxes_before_cluster", defaultValue)
    }

    override fun multipleBoxesForOneTransfer(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "multiple_boxes_for_one_transfer", defaultValue)
    }

    override fun showPutInPack(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_put_in_pack_button", defaultValue)
    }

    /**
     * Reads the suffix "asr_backorder" exactly as written, so a writer using any other spelling
     * would not be seen here.
     */
    override fun askBackorder(uuid: String, defaultValue: String): String {
        return dataSource.getString(uuid + "asr_backorder", defaultValue)
    }

    /**
     * Returns the stored text or defaultValue; no check is made that the value is one of any fixed
     * set of choices.
     */
    override fun askSplitOperations(uuid: String, defaultValue: String): String {
        return dataSource.getString(uuid + "ask_split_operation", defaultValue)
    }

    override fun hideQtyToReceive(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "hide_qty_to_receive", defaultValue)
    }

    override fun validatePickingBatch(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "validate_picking_batch", defaultValue)
    }

    override fun qualityCheckPerProductLine(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "quality_check_per_product_line", defaultValue)
    }

    override fun openDetailsScreenFirst(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "open_details_screen_first", defaultValue)
    }

    /**
     * The method name and the stored suffix differ; only the suffix "move_reserved_quantities"
     * decides which saved value is read.
     */
    override fun allowMoveUnavailableQuantity(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "move_reserved_quantities", defaultValue)
    }

    override fun autofillItemQuantity(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "autofill_item_quantity", defaultValue)
    }

    /**
     * Returns null when nothing is stored for the current user prefix, or when the stored text
     * parses as neither of the two accepted shapes; stockPickingTypes is used only on the
     * VentorFilter path.
     */
    override fun getVentorFilterSettings(stockPickingTypes: List<StockPickingType>?): VentorFilterSettings? {
        // The empty-string default plus takeIf turn both a missing and an empty stored value into
        // an early null return, so no parse is attempted.
        val jsonSettings = dataSource.getString(getUniquePrefixKeyForUser() + "ventor_filter_settings", "")
            .takeIf { !it.isNullOrEmpty() }
            ?: return null

        // Pretty printing affects only serialization; this builder is used here just for fromJson,
        // so it has no effect on what is read.
        val gson = GsonBuilder().setPrettyPrinting().create()

        try {
            // Gson does not reject JSON whose field names do not match VentorFilter; it yields an
            // object whose fields are null, which is why the result is checked below.
            var ventorFilter: VentorFilter? = gson.fromJson(jsonSettings, VentorFilter::class.java)
            // Text saved as VentorFilterSettings typically carries none of these four fields, so
            // this becomes null and the direct VentorFilterSettings parse is used instead.
            ventorFilter =
                    // if one of the fields not null, return success restored VentorFilter
                if (ventorFilter?.warehouseOperationsFilters != null
                    || ventorFilter?.batchPickingFilter != null
                    || ventorFilter?.clusterPickingFilter != null
                    || ventorFilter?.wavePickingFilter != null
                ) {
                    ventorFilter
                } else {
                    // there is no fields, probably, it is not a json for VentorFilter object
                    null
                }

            // If fromVentorFilter itself returns null, the same stored text is parsed a second
            // time as VentorFilterSettings.
            return ventorFilter?.let { VentorFilterSettings.fromVentorFilter(it, stockPickingTypes) }
                ?: getVentorFilterSettingsFromJson(gson, jsonSettings)
        } catch (ignored: Throwable) {
            // Any Throwable from the first parse or from the conversion, such as malformed JSON,
            // leads to the second attempt, which also swallows its own errors.
            return getVentorFilterSettingsFromJson(gson, jsonSettings)
        }
    }

    /**
     * Returns null if Gson throws; JSON that does not match VentorFilterSettings can still produce
     * an object with default or null fields rather than null.
     */
    private fun getVentorFilterSettingsFromJson(gson: Gson, jsonString: String): VentorFilterSettings? {
        return try {
            gson.fromJson(jsonString, VentorFilterSettings::class.java)
        } catch (ignored: Throwable) {
            null
        }
    }

    /**
     * Stores the text as given without parsing it; the reader accepts either a VentorFilter or a
     * VentorFilterSettings JSON shape. The prefix is computed at call time, so a save made under
     * one user, server or database is not visible under another.
     */
    override fun setVentorFilterSettings(ventorFilterSettingsJson: String) {
        dataSource.updateString(getUniquePrefixKeyForUser() + "ventor_filter_settings", ventorFilterSettingsJson)
    }

    /**
     * The prefix is plain concatenation with no separators: user id 7, server URL "srv" and
     * database "main" give "7srvmain", so the filter key becomes "7srvmainventor_filter_settings".
     */
    private fun getUniquePrefixKeyForUser(): String {
        // When there is no session, both userId and db are null and the string template writes
        // them as the text "null".
        val erpSession = ErpService.getInstance().session
        val userId = erpSession?.userId
        // The server URL falls back to the literal text "null" when it was never stored, matching
        // how a null user id and db appear in the template.
        val serverUrl = dataSource.getString("com.bririzo.merp.util.ErpPreference.SERVER_URL", "null")
        val db = erpSession?.db
        return "$userId$serverUrl$db"
    }

    /**
     * Same uuid-plus-suffix scheme as the getters above, returning defaultValue when the key is
     * unset.
     */
    override fun showProductInformation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_product_information", defaultValue)
    }

    override fun showOnlyLotsFromSourceLocation(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "show_only_lots_from_source_location", defaultValue)
    }

    override fun changeLots(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "change_lots", defaultValue)
    }

    override fun blindOrderRecheck(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "blind_order_recheck", defaultValue)
    }

    override fun fastCount(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "fast_count", defaultValue)
    }

    /**
     * String-valued like askBackorder; the suffix carries the "WHTransferSettings." part, so the
     * full key is uuid followed by that dotted name.
     */
    override fun defaultBatchMenu(uuid: String, defaultValue: String): String {
        return dataSource.getString(uuid + "WHTransferSettings.default_batch_menu", defaultValue)
    }

    /**
     * Only reads this flag; any effect of using operation-type settings instead of these per-uuid
     * values depends on the caller.
     */
    override fun useSettingsFromOperationType(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "use_settings_from_operation_type", defaultValue)
    }

    /**
     * Last of the per-uuid flags; like the rest it returns defaultValue whenever the
     * uuid-plus-suffix key has not been written.
     */
    override fun confirmItemsBeforePacking(uuid: String, defaultValue: Boolean): Boolean {
        return dataSource.getBoolean(uuid + "confirm_items_before_packing", defaultValue)
    }
}
