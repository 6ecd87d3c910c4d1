/*
 * Reports app analytics through an Amplitude client behind the EventTracker interface. Events, the
 * user id, groups and the opt-out flag go straight to the SDK, while refreshUserProperties takes a
 * snapshot of the installation as user properties. That refresh runs a fixed chain of private
 * helpers. Each helper reads one source: customer and license preferences plus a user count from
 * the local database, build constants, package info and server preferences, global settings, or
 * one settings object per warehouse zone from WHTransferSettings. Every value is pushed through
 * setUserProperty, with zone properties carrying a short prefix so labels repeated across zones
 * stay distinct. No state is kept beyond the injected client.
 */
package com.bririzo.merp.util.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.preference.PreferenceManager
import com.amplitude.android.Amplitude
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.bririzo.merp.orm.DatabaseHelper
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import com.bririzo.merp.ui.warehouse.util.WHTransferSettings
import com.bririzo.merp.util.AnalyticsUtil
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.Logger

/**
 * Wraps one Amplitude instance supplied by the caller, and every method forwards to it, so the
 * client's configuration and lifetime are owned outside this class.
 */
class AmplitudeEventTracker(private val amplitude: Amplitude) : EventTracker {
    /**
     * Sends the event name with the property map unchanged, and null values in the map are passed
     * through as given.
     */
    override fun trackEvent(name: String, properties: Map<String, Any?>) {
        amplitude.track(name, properties)
    }

    /**
     * A null id is forwarded as is, so what a null user id means is left to the SDK.
     */
    override fun setUserId(userId: String?) {
        amplitude.setUserId(userId)
    }

    /**
     * Each call issues its own identify carrying a one-entry map, so a full refresh sends one
     * identify per property rather than one batched update. For example, refreshPutawayProperties
     * alone makes two identify calls.
     */
    override fun setUserProperty(name: String, value: Any?) {
        amplitude.identify(mapOf(name to value))
    }

    /**
     * Null or empty names are dropped here, so callers can pass unchecked values:
     * setGroup("license", "") does nothing, while setGroup("license", "L1") assigns the group.
     */
    override fun setGroup(type: String, name: String?) {
        if (!name.isNullOrEmpty()) {
            amplitude.setGroup(type, name)
        }
    }

    /**
     * The flag is inverted because the SDK stores opt-out rather than opt-in: passing false sets
     * optOut to true, and passing true clears it.
     */
    override fun setAnalyticsEnabled(isEnabled: Boolean) {
        amplitude.configuration.optOut = !isEnabled
    }

    /**
     * Rebuilds the full set of user properties from current preferences, settings and the local
     * database. It runs on the calling thread, including the database query in
     * refreshClientProperties, and an exception from any helper ends the chain there. Each run
     * overwrites the same property names, so calling it again after a settings change replaces the
     * earlier values.
     */
    override fun refreshUserProperties(applicationContext: Context) {
        refreshClientProperties(applicationContext)
        refreshDeviceProperties()
        refreshAppProperties(applicationContext)
        refreshSettingsProperties(applicationContext)
        refreshInstantInventoryProperties(applicationContext)
        refreshInternalTransferProperties(applicationContext)
        refreshPackingProperties(applicationContext)
        refreshQuantInfoProperties(applicationContext)
        refreshPutawayProperties(applicationContext)
        refreshPurchaseOrderProperties(applicationContext)
        refreshSaleOrderProperties(applicationContext)
        refreshScrapManagementProperties(applicationContext)
        refreshInventoryAdjustmentProperties(applicationContext)
        refreshBatchPickingProperties(applicationContext)
        refreshWavePickingProperties(applicationContext)
        refreshClusterPickingProperties(applicationContext)
    }

    /**
     * Identity is applied first and skipped without a customer id, but the user count below is
     * reported in either case. Both ids are read before the database is touched.
     */
    private fun refreshClientProperties(context: Context) {
        val customerId = ErpPreference.getCustomerId(context)
        val licenseId = ErpPreference.getLicenseId(context)
        applyClientIdentity(customerId, licenseId)

        // ORMLite hands out a shared, reference-counted helper. The releaseHelper call after
        // reading the count balances this getHelper.
        val helper = OpenHelperManager.getHelper(
            context,
            DatabaseHelper::class.java
        )
        val userAccountDao = helper.getUserAccountDao()
        val usersCount = userAccountDao.getUsersCount()
        OpenHelperManager.releaseHelper()
        // The count is sent under "Users count" as whatever type getUsersCount returns.
        setUserProperty("Users count", usersCount)
    }

    // Sets client identity properties and groups; skipped when no customer id is known
    internal fun applyClientIdentity(customerId: String, licenseId: String) {
        // An empty customer id ends the method before any property or group is set, so "Client
        // ID", "License ID" and both groups keep their earlier values. With customer "C1" and
        // license "", both user properties are set, the license one to an empty string, but
        // setGroup drops the empty license group.
        if (customerId.isEmpty()) return
        setUserProperty("Client ID", customerId)
        setUserProperty("License ID", licenseId)
        // The raw ids become the group names under the types "customer" and "license".
        setGroup("customer", customerId)
        setGroup("license", licenseId)
    }

    /**
     * Values come from android.os.Build constants of the running device and need no context.
     */
    private fun refreshDeviceProperties() {
        // User Properties
        setUserProperty("Android version", Build.VERSION.RELEASE)
        setUserProperty("Device vendor", Build.MANUFACTURER)
        setUserProperty("Device model", Build.MODEL)
    }

    /**
     * Collects app identity and server connection details. Only the version lookup can fail, and
     * that failure is logged and replaced rather than thrown.
     */
    private fun refreshAppProperties(context: Context) {
        var pInfo: String?
        try {
            // Flags of 0 request only the basic PackageInfo. versionName may still be null, which
            // is why pInfo is nullable, and a null version is sent as is.
            val pInfoObj = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo = pInfoObj.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.w("AmplitudeEventTracker", "Failed to get package version name", e)
            pInfo = "unknown"
        }

        // The server URL is sent as stored in preferences.
        val baseUrl = ErpPreference.getServerUrl(context)

        // User Properties
        setUserProperty("URL", baseUrl)
        setUserProperty(
            "Ventor Base version",
            ErpPreference.getVentorBaseModuleVersion(context)
        )
        setUserProperty(
            "Connected to Odoo",
            ErpPreference.isConnectedToOdoo(context)
        )
        setUserProperty(
            "Has allowed warehouse operations",
            ErpPreference.getHasAllowedWarehouseOperations(context)
        )
        setUserProperty("App Id", context.packageName)
        setUserProperty("App version", pInfo)
    }

    /**
     * Global app settings come from two sources: typed getters on ErpPreference, and two raw keys
     * read directly from the default SharedPreferences.
     */
    private fun refreshSettingsProperties(context: Context) {
        val defaultPreference = PreferenceManager.getDefaultSharedPreferences(context)

        // User Properties
        setUserProperty(
            "External scanner",
            ErpPreference.getBarcodeScanMode(context)
        )
        // Raw keys read false when absent, so a setting the user never touched is reported as
        // false rather than left out.
        setUserProperty(
            "UPC-A mode",
            defaultPreference.getBoolean("activate_upc_mode_key", false)
        )
        setUserProperty(
            "Support of GS1",
            ErpPreference.isGS1Enable(context)
        )
        setUserProperty(
            "Support of HIBC",
            ErpPreference.isHIBCEnable(context)
        )
        setUserProperty(
            "Increment by Lot/SN",
            ErpPreference.isIncrementByScanningLot(context)
        )
        setUserProperty(
            "Search in additional locations",
            defaultPreference.getBoolean(
                "activate_search_in_external_location_key",
                false
            )
        )
        setUserProperty(
            "Validate all transfers automatically",
            ErpPreference.getAutoValidate(context)
        )
        setUserProperty(
            "Prohibit reassigning of transfers",
            ErpPreference.isProhibitReassigningTransfers(context)
        )
        setUserProperty(
            "Dark mode",
            ErpPreference.isContrastMode(context)
        )
        setUserProperty(
            "Hide keyboard",
            ErpPreference.isKeyboardSetting(context)
        )
        setUserProperty(
            "Show product image",
            ErpPreference.isShowImageSetting(context)
        )
        setUserProperty(
            "Adding extra products",
            ErpPreference.isAllowAddNewItem(context)
        )
        setUserProperty(
            "Show short location name",
            ErpPreference.showShortLocationName(context)
        )
        setUserProperty(
            "Manual input: General",
            ErpPreference.getManualInput(context)
        )
        setUserProperty(
            "Manual input: Lot/Serial",
            ErpPreference.getManualInputLot(context)
        )
        setUserProperty(
            "Auto-checking for updates",
            ErpPreference.isUpdateApp(context)
        )
        setUserProperty(
            "Password management",
            ErpPreference.isMandatoryPassword(context)
        )
        setUserProperty(
            "Auto logout",
            ErpPreference.getInactivityTimer(context)
        )
        setUserProperty(
            "Logout after closing",
            ErpPreference.getAutoLogoutAfterLeavingApp(context)
        )
        setUserProperty(
            "Logout after locking",
            ErpPreference.getAutoLogoutWhenLockDevice(context)
        )
        setUserProperty(
            "Subscribe to news",
            ErpPreference.isNotificationsEnabled(context)
        )
        setUserProperty(
            "Custom build",
            ErpPreference.getCustomBehavior(context)
        )
        // This value is read from AnalyticsUtil at refresh time, not from this client's optOut
        // configuration.
        setUserProperty(
            "Enable data collection",
            AnalyticsUtil.shared().isAnalyticsEnabled
        )
    }

    /**
     * Zone settings follow one pattern. WHTransferSettings.getInstance is asked for a zone, the
     * zone-specific getter returns a settings object, and its values are copied out under a
     * prefix, here "II:". The same pattern covers every zone helper below.
     */
    private fun refreshInstantInventoryProperties(context: Context) {
        val instantInventory = WHTransferSettings.getInstance(
            context, StockPickingZone.INSTANT_INVENTORY
        ).getInventorySettings(context)
        setUserProperty(
            "II: Hold inventory location",
            instantInventory.isHoldLocation
        )
        setUserProperty(
            "II: Autofill for inventory location",
            instantInventory.isAutoFillLocation
        )
        setUserProperty(
            "II: Show only lots/sn",
            instantInventory.isLotForLocation
        )
        setUserProperty(
            "II: Start inventory with 1",
            instantInventory.isStartInventoryWithOne
        )
        setUserProperty(
            "II: Show product owner field",
            instantInventory.isOwnerButtonVisible
        )
        setUserProperty(
            "II: Show packages field",
            instantInventory.isPackageButtonVisible
        )
        setUserProperty(
            "II: Allow creating new packages",
            instantInventory.isAllowCreatingPackages
        )
        setUserProperty(
            "II: Hide update inventory button",
            instantInventory.isProhibitionOnUpdatingInventory
        )
        setUserProperty(
            "II: Hide products quantity",
            instantInventory.isHideProductsQuantity
        )
    }

    /**
     * Internal-transfer settings go out with the "IT:" prefix. Labels such as "Show packages
     * field" also exist for other zones and are told apart only by that prefix.
     */
    private fun refreshInternalTransferProperties(context: Context) {
        val internalTransfer = WHTransferSettings
            .getInstance(context, StockPickingZone.INTERNAL_TRANSFER).getInternalTransferSettings(context)
        setUserProperty(
            "IT: Show packages field",
            internalTransfer.isPackageButtonVisible
        )
        setUserProperty(
            "IT: Allow creating new packages",
            internalTransfer.isAllowCreatingPackages
        )
        setUserProperty(
            "IT: Move multiple items",
            internalTransfer.isAllowMoveMultipleItems
        )
        setUserProperty(
            "IT: Hold source location",
            internalTransfer.isHoldSrcLocation
        )
        setUserProperty(
            "IT: Hold destination location",
            internalTransfer.isHoldDestLocation
        )
        setUserProperty(
            "IT: Autofill for source location",
            internalTransfer.isAutoFillSrcLocation
        )
        setUserProperty(
            "IT: Allow moving missed items",
            internalTransfer.isAllowMoveMore
        )
        setUserProperty(
            "IT: Show only lots/sn",
            internalTransfer.isLotForLocation
        )
        setUserProperty(
            "IT: Show product owner field",
            internalTransfer.isOwnerButtonVisible
        )
        // This entry reports the result of askSaveInternalTransfer rather than a field, so its
        // type is whatever that method returns.
        setUserProperty(
            "IT: Save transfer after exit",
            internalTransfer.askSaveInternalTransfer()
        )
        setUserProperty(
            "IT: Autofill item quantity",
            internalTransfer.isAutofillItemQuantity
        )
    }

    /**
     * Packing options are reported with the "PM:" prefix.
     */
    private fun refreshPackingProperties(context: Context) {
        val packing = WHTransferSettings
            .getInstance(context, StockPickingZone.PACKING)
            .getPackageManagementSettings(context)
        setUserProperty(
            "PM: Pack extra items",
            packing.isEnableOverFlow
        )
        setUserProperty(
            "PM: Validate uncompleted orders",
            packing.isAllowValidateLess
        )
        setUserProperty(
            "PM: Manual correction",
            packing.isAllowManualEditing
        )
        setUserProperty(
            "PM: Use default package name",
            packing.useDefaultPackageName
        )
        setUserProperty(
            "PM: Force pack",
            packing.packAllItems
        )
        setUserProperty(
            "PM: Check shipping information",
            packing.checkShippingInformation
        )
    }

    /**
     * Quant-info options from the INFO zone use the "QI:" prefix.
     */
    private fun refreshQuantInfoProperties(context: Context) {
        val info = WHTransferSettings
            .getInstance(context, StockPickingZone.INFO)
            .getInfoSettings(context)
        setUserProperty(
            "QI: Group quants",
            info.isGroupingQuants
        )
        setUserProperty(
            "QI: Show scrap button",
            info.isShowScrapButton
        )
        setUserProperty(
            "QI: Hide products quantity",
            info.isHideProductsQuantity
        )
        setUserProperty(
            "QI: Fast printing",
            info.isFastPrinting
        )
    }

    /**
     * Putaway sends two values with the "PA:" prefix.
     */
    private fun refreshPutawayProperties(context: Context) {
        val putaway = WHTransferSettings
            .getInstance(context, StockPickingZone.PUTAWAY)
            .getPutawaySettings(context)
        setUserProperty(
            "PA: Move all items automatically",
            putaway.isAutoValidate
        )
        // Unlike the field read above, this flag comes from a method that is given the context.
        setUserProperty(
            "PA: Show packages field",
            putaway.isPackageEnable(context)
        )
    }

    /**
     * The purchase order zone reports a single flag. The settings object is not kept, and only the
     * one field is read inline.
     */
    private fun refreshPurchaseOrderProperties(context: Context) {
        setUserProperty(
            "PO: Show quantity dialog first",
            WHTransferSettings
                .getInstance(context, StockPickingZone.PO)
                .getPurchaseOrderSettings(context).isShowQtyDialogFirst
        )
    }

    /**
     * The same single-flag read is used for the sale order zone under "SO:".
     */
    private fun refreshSaleOrderProperties(context: Context) {
        setUserProperty(
            "SO: Show quantity dialog first",
            WHTransferSettings
                .getInstance(context, StockPickingZone.SO)
                .getSaleOrderSettings(context).isShowQtyDialogFirst
        )
    }

    /**
     * Scrap settings use the "SM:" prefix.
     */
    private fun refreshScrapManagementProperties(context: Context) {
        val scrapManagement = WHTransferSettings
            .getInstance(context, StockPickingZone.SCRAP)
            .getScrapManagementSettings(context)
        setUserProperty(
            "SM: Show packages field",
            scrapManagement.isPackageButtonVisible
        )
        setUserProperty(
            "SM: Show owner field",
            scrapManagement.isOwnerButtonVisible
        )
    }

    /**
     * Inventory adjustment settings use the "IA:" prefix.
     */
    private fun refreshInventoryAdjustmentProperties(context: Context) {
        val inventoryAdjustment = WHTransferSettings
            .getInstance(
                context, StockPickingZone.INVENTORY_ADJUSTMENT
            ).getInventoryAdjustmnetsSettings(context)
        setUserProperty(
            "IA: Start count from zero",
            inventoryAdjustment.isStartCountFromZero
        )
        setUserProperty(
            "IA: Hide products quantity",
            inventoryAdjustment.isHideProductQuantity
        )
        setUserProperty(
            "IA: Hide apply button",
            inventoryAdjustment.isHideApplyButton
        )
    }

    /**
     * Batch picking reads the settings for StockPickingZone.PICKING_WAVE and reports them with the
     * "BP:" prefix. The wave and cluster helpers below send the same list of labels, in the same
     * order, with "PW:" and "CP:" from their own zones, so the three lists match label for label.
     */
    private fun refreshBatchPickingProperties(context: Context) {
        val batchPickingSettings = WHTransferSettings
            .getInstance(
                context,
                StockPickingZone.PICKING_WAVE
            ).getBatchPickingSettings(context)
        setUserProperty(
            "BP: Confirm source location",
            batchPickingSettings.isConfirmSourceLocation
        )
        setUserProperty(
            "BP: Change source location",
            batchPickingSettings.isChangeSourceLocation
        )
        setUserProperty(
            "BP: Change product",
            batchPickingSettings.isConfirmProduct
        )
        setUserProperty(
            "BP: Confirm destination location",
            batchPickingSettings.isConfirmDestinationLocation
        )
        setUserProperty(
            "BP: Change destination location",
            batchPickingSettings.isAllowChangeOfDestination
        )
        setUserProperty(
            "BP: Apply qty automatically",
            batchPickingSettings.isAutocompleteQty
        )
        // The package, package-creation and owner flags are methods taking the context, while the
        // other entries are plain reads.
        setUserProperty(
            "BP: Show packages field",
            batchPickingSettings.isPackageEnable(context)
        )
        setUserProperty(
            "BP: Allow creating new package",
            batchPickingSettings.isAllowCreatingPackages(context)
        )
        setUserProperty(
            "BP: Confirm source package",
            batchPickingSettings.isConfirmSourcePackage
        )
        setUserProperty(
            "BP: Confirm destination package",
            batchPickingSettings.isConfirmDestinationPackage
        )
        setUserProperty(
            "BP: Show owner field",
            batchPickingSettings.isOwnerEnable(context)
        )
        setUserProperty(
            "BP: Validate picking",
            batchPickingSettings.isValidateInBatch
        )
        setUserProperty(
            "BP: Apply default lots/sn",
            batchPickingSettings.isApplyDefaultLots
        )
        setUserProperty(
            "BP: Show lots from location",
            batchPickingSettings.isShowOnlyLotsFromSourceLocation
        )
        setUserProperty(
            "BP: Move more than planned",
            batchPickingSettings.isEnableOverFlow
        )
        setUserProperty(
            "BP: Autocomplete item quantity",
            batchPickingSettings.isAutocompleteQty
        )
        // The backorder, split and product-information entries report what askBackorder,
        // askSplitOperation and showProductInformation return, so their types come from those
        // methods.
        setUserProperty(
            "BP: Behavior on backorder creation",
            batchPickingSettings.askBackorder()
        )
        setUserProperty(
            "BP: Behavior on split operation",
            batchPickingSettings.askSplitOperation()
        )
        setUserProperty(
            "BP: Show description from product",
            batchPickingSettings.showProductInformation()
        )
        setUserProperty(
            "BP: Show print attachments button",
            batchPickingSettings.isShowPrintAttachmentsInToolbar
        )
        setUserProperty(
            "BP: Show put in pack button",
            batchPickingSettings.isShowPutInPackInToolbar
        )
        setUserProperty(
            "BP: Quality check per product",
            batchPickingSettings.isQualityCheckPerProductLine
        )
    }

    /**
     * Wave picking reads the WAVE_PICKING zone and repeats the batch picking labels under "PW:".
     */
    private fun refreshWavePickingProperties(context: Context) {
        val pickingWaveSettings = WHTransferSettings
            .getInstance(
                context, StockPickingZone.WAVE_PICKING
            ).getPickingWaveSettings(context)
        setUserProperty(
            "PW: Confirm source location",
            pickingWaveSettings.isConfirmSourceLocation
        )
        setUserProperty(
            "PW: Change source location",
            pickingWaveSettings.isChangeSourceLocation
        )
        setUserProperty(
            "PW: Change product",
            pickingWaveSettings.isConfirmProduct
        )
        setUserProperty(
            "PW: Confirm destination location",
            pickingWaveSettings.isConfirmDestinationLocation
        )
        setUserProperty(
            "PW: Change destination location",
            pickingWaveSettings.isAllowChangeOfDestination
        )
        setUserProperty(
            "PW: Apply qty automatically",
            pickingWaveSettings.isAutocompleteQty
        )
        setUserProperty(
            "PW: Show packages field",
            pickingWaveSettings.isPackageEnable(context)
        )
        setUserProperty(
            "PW: Allow creating new package",
            pickingWaveSettings.isAllowCreatingPackages(context)
        )
        setUserProperty(
            "PW: Confirm source package",
            pickingWaveSettings.isConfirmSourcePackage
        )
        setUserProperty(
            "PW: Confirm destination package",
            pickingWaveSettings.isConfirmDestinationPackage
        )
        setUserProperty(
            "PW: Show owner field",
            pickingWaveSettings.isOwnerEnable(context)
        )
        setUserProperty(
            "PW: Validate picking",
            pickingWaveSettings.isValidateInBatch
        )
        setUserProperty(
            "PW: Apply default lots/sn",
            pickingWaveSettings.isApplyDefaultLots
        )
        setUserProperty(
            "PW: Show lots from location",
            pickingWaveSettings.isShowOnlyLotsFromSourceLocation
        )
        setUserProperty(
            "PW: Move more than planned",
            pickingWaveSettings.isEnableOverFlow
        )
        setUserProperty(
            "PW: Autocomplete item quantity",
            pickingWaveSettings.isAutocompleteQty
        )
        setUserProperty(
            "PW: Behavior on backorder creation",
            pickingWaveSettings.askBackorder()
        )
        setUserProperty(
            "PW: Behavior on split operation",
            pickingWaveSettings.askSplitOperation()
        )
        setUserProperty(
            "PW: Show description from product",
            pickingWaveSettings.showProductInformation()
        )
        setUserProperty(
            "PW: Show print attachments button",
            pickingWaveSettings.isShowPrintAttachmentsInToolbar
        )
        setUserProperty(
            "PW: Show put in pack button",
            pickingWaveSettings.isShowPutInPackInToolbar
        )
        setUserProperty(
            "PW: Quality check per product",
            pickingWaveSettings.isQualityCheckPerProductLine
        )
    }

    /**
     * Cluster picking reads the CLUSTER_PICKING zone and repeats the same labels under "CP:".
     */
    private fun refreshClusterPickingProperties(context: Context) {
        val clusterPickingSettings = WHTransferSettings
            .getInstance(
                context, StockPickingZone.CLUSTER_PICKING
            ).getClusterPickingSettings(context)
        setUserProperty(
            "CP: Confirm source location",
            clusterPickingSettings.isConfirmSourceLocation
        )
        setUserProperty(
            "CP: Change source location",
            clusterPickingSettings.isChangeSourceLocation
        )
        setUserProperty(
            "CP: Change product",
            clusterPickingSettings.isConfirmProduct
        )
        setUserProperty(
            "CP: Confirm destination location",
            clusterPickingSettings.isConfirmDestinationLocation
        )
        setUserProperty(
            "CP: Change destination location",
            clusterPickingSettings.isAllowChangeOfDestination
        )
        setUserProperty(
            "CP: Apply qty automatically",
            clusterPickingSettings.isAutocompleteQty
        )
        setUserProperty(
            "CP: Show packages field",
            clusterPickingSettings.isPackageEnable(context)
        )
        setUserProperty(
            "CP: Allow creating new package",
            clusterPickingSettings.isAllowCreatingPackages(context)
        )
        setUserProperty(
            "CP: Confirm source package",
            clusterPickingSettings.isConfirmSourcePackage
        )
        setUserProperty(
            "CP: Confirm destination package",
            clusterPickingSettings.isConfirmDestinationPackage
        )
        setUserProperty(
            "CP: Show owner field",
            clusterPickingSettings.isOwnerEnable(context)
        )
        setUserProperty(
            "CP: Validate picking",
            clusterPickingSettings.isValidateInBatch
        )
        setUserProperty(
            "CP: Apply default lots/sn",
            clusterPickingSettings.isApplyDefaultLots
        )
        setUserProperty(
            "CP: Show lots from location",
            clusterPickingSettings.isShowOnlyLotsFromSourceLocation
        )
        setUserProperty(
            "CP: Move more than planned",
            clusterPickingSettings.isEnableOverFlow
        )
        setUserProperty(
            "CP: Autocomplete item quantity",
            clusterPickingSettings.isAutocompleteQty
        )
        setUserProperty(
            "CP: Behavior on backorder creation",
            clusterPickingSettings.askBackorder()
        )
        setUserProperty(
            "CP: Behavior on split operation",
            clusterPickingSettings.askSplitOperation()
        )
        setUserProperty(
            "CP: Show description from product",
            clusterPickingSettings.showProductInformation()
        )
        setUserProperty(
            "CP: Show print attachments button",
            clusterPickingSettings.isShowPrintAttachmentsInToolbar
        )
        setUserProperty(
            "CP: Show put in pack button",
            clusterPickingSettings.isShowPutInPackInToolbar
        )
        setUserProperty(
            "CP: Quality check per product",
            clusterPickingSettings.isQualityCheckPerProductLine
        )
    }

    companion object {
        private const val TAG = "AmplitudeEventTracker"
    }
}
