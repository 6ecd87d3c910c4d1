/*
 * Declares lookups of warehouse option values. Nearly every method takes a uuid plus a default of
 * the very type it returns: Boolean for the flags, and String for the ask options and the batch
 * menu. Each caller therefore supplies its own fallback. Three tracking checks take no arguments.
 * The filter settings are the only value with a write method, accepted as a JSON string and
 * returned as a VentorFilterSettings object.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.VentorFilterSettings

interface PreferencesRepository {

    /**
     * The return type is non-null, so a caller always gets a Boolean back. The default comes from
     * the caller rather than the interface, so two callers may pass different fallbacks for the
     * same uuid.
     */
    fun hideProductsQuantity(uuid: String, default: Boolean): Boolean

    fun allowChangeDestination(uuid: String, default: Boolean): Boolean

    fun setAutoValidate(uuid: String, default: Boolean): Boolean

    fun enableReusablePackagesCluster(uuid: String, default: Boolean): Boolean

    fun suggestNextProductClusterPicking(uuid: String, default: Boolean): Boolean

    fun fastPrinting(uuid: String, default: Boolean): Boolean

    fun addBoxesBeforeCluster(uuid: String, default: Boolean): Boolean

    fun packAllItems(uuid: String, default: Boolean): Boolean

    fun checkShippingInformation(uuid: String, default: Boolean): Boolean

    fun validatePickingBatch(uuid: String, default: Boolean): Boolean

    fun qualityCheckPerProductLine(uuid: String, default: Boolean): Boolean

    fun allowManualEditing(uuid: String, default: Boolean): Boolean

    /**
     * These three checks take neither uuid nor default, so their answer cannot vary by uuid and
     * the caller supplies no fallback.
     */
    fun isTrackingLot(): Boolean

    fun isTrackingOwner(): Boolean

    fun isTrackingPackage(): Boolean

    fun scanSourceLocationOnce(uuid: String, default: Boolean): Boolean

    fun confirmSourceLocation(uuid: String, default: Boolean): Boolean

    fun applySourceLocation(uuid: String, default: Boolean): Boolean

    fun confirmLot(uuid: String, default: Boolean): Boolean

    fun replaceDestLocation(uuid: String, default: Boolean): Boolean

    fun useDefaultPackageName(uuid: String, default: Boolean): Boolean

    fun applyAllLinesAutomatically(uuid: String, default: Boolean): Boolean

    fun fastCount(uuid: String, default: Boolean): Boolean

    fun moveMultipleProducts(uuid: String, default: Boolean): Boolean

    fun createPackages(uuid: String, default: Boolean): Boolean

    fun applyDefaultLots(uuid: String, default: Boolean): Boolean

    fun autofillItemQuantity(uuid: String, default: Boolean): Boolean

    fun allowValidateLess(uuid: String, default: Boolean): Boolean

    fun blindInventory(uuid: String, default: Boolean): Boolean

    fun blindOrderRecheck(uuid: String, default: Boolean): Boolean

    fun setQtyToZero(uuid: String, default: Boolean): Boolean

    fun autocompleteQty(uuid: String, default: Boolean): Boolean

    fun prohibitionOnUpdatingInventory(uuid: String, default: Boolean): Boolean

    fun allowMoveUnavailableQuantity(uuid: String, default: Boolean): Boolean

    fun allowMoveMore(uuid: String, default: Boolean): Boolean

    fun showPutInPack(uuid: String, default: Boolean): Boolean

    fun hideApplyButton(uuid: String, default: Boolean): Boolean

    fun confirmItemsBeforePacking(uuid: String, default: Boolean): Boolean

    /**
     * The ask methods return String rather than Boolean, so the type allows more than two answers,
     * and the caller's default must be a String too.
     */
    fun askBackorder(uuid: String, default: String): String

    fun askSplitOperations(uuid: String, default: String): String

    fun askInternalTransfer(uuid: String, default: String): String

    fun enableOverflow(uuid: String, default: Boolean): Boolean

    fun groupLinesBatch(uuid: String, default: Boolean): Boolean

    fun holdDestinationLocation(uuid: String, default: Boolean): Boolean

    fun holdInventoryLocation(uuid: String, default: Boolean): Boolean

    fun holdSourceLocation(uuid: String, default: Boolean): Boolean

    /**
     * Accepts the settings as raw JSON text, while getVentorFilterSettings returns a typed object,
     * so converting between the two forms falls to the implementation.
     */
    fun setVentorFilterSettings(ventorFilterSettingsJson: String)

    /**
     * Callers may omit stockPickingTypes, which then is null, and must handle a null result.
     * Overrides inherit this default value and cannot restate it.
     */
    fun getVentorFilterSettings(stockPickingTypes:List<StockPickingType>? = null): VentorFilterSettings?

    fun ventorEntirePackage(uuid: String, default: Boolean): Boolean

    fun useSettingsFromOperationType(uuid: String, default: Boolean): Boolean

    fun autoFillLocation(uuid: String, default: Boolean): Boolean

    fun multipleBoxesForOneTransfer(uuid: String, default: Boolean): Boolean

    /**
     * Like the ask methods, this option is a String, so its allowed values are not limited by the
     * type.
     */
    fun defaultBatchMenu(uuid: String, default: String): String

    fun confirmSourcePackage(uuid: String, default: Boolean): Boolean

    fun confirmDestinationLocation(uuid: String, default: Boolean): Boolean

    fun requireDestPackage(uuid: String, default: Boolean): Boolean

    fun changeSourceLocation(uuid: String, default: Boolean): Boolean

    fun manageOwner(uuid: String, default: Boolean): Boolean

    fun confirmProduct(uuid: String, default: Boolean): Boolean

    fun changeLots(uuid: String, default: Boolean): Boolean

    fun managePackages(uuid: String, default: Boolean): Boolean

    fun groupLines(uuid: String, default: Boolean): Boolean

    fun groupQuants(uuid: String, default: Boolean): Boolean

    fun lotForLocation(uuid: String, default: Boolean): Boolean

    fun showPrintAttachments(uuid: String, default: Boolean): Boolean

    fun hideQtyToReceive(uuid: String, default: Boolean): Boolean

    fun startCountFromZero(uuid: String, default: Boolean): Boolean

    fun startInventoryWithOne(uuid: String, default: Boolean): Boolean

    fun showQtyDialogPoSo(uuid: String, default: Boolean):Boolean

    fun suggestNextProduct(uuid: String, default: Boolean): Boolean

    fun receiveLineAutomatically(uuid: String, default: Boolean): Boolean

    fun showInventoryLine(uuid: String, default: Boolean): Boolean

    fun showRelocateButton(uuid: String, default: Boolean): Boolean

    fun showScrapButton(uuid: String, default: Boolean): Boolean

    fun showOnlyLotsFromSourceLocation(uuid: String, default: Boolean): Boolean

    fun showProductInformation(uuid: String, default: Boolean): Boolean

    /**
     * None of these members has a body, so adding an option here forces every implementation of
     * the interface to add a matching override.
     */
    fun openDetailsScreenFirst(uuid: String, default: Boolean): Boolean

}
