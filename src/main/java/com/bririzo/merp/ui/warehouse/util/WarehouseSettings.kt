/*
 * Holds one immutable settings record per warehouse activity under a single sealed interface, so
 * an exhaustive `when` over WarehouseSettings must name every record type. Each record is mostly
 * boolean toggles, with a few string options and tracking flags (isTrackingPackage,
 * isTrackingOwner, isTrackingLot) that describe what the server tracks. Only Warehouse computes
 * anything: getters that gate other options on those tracking flags or on other options. Data
 * class equality compares every property, and a `copy` with one changed flag gives a new record.
 */
package com.bririzo.merp.ui.warehouse.util

/**
 * Sealed interface implemented by specific data classes for each warehouse activity.
 */
sealed interface WarehouseSettings {
    data class SaleOrder(
        val showQtyDialogFirst: Boolean
    ) : WarehouseSettings

    data class OrderRecheck(
        val blindRecheck: Boolean
    ) : WarehouseSettings

    /**
     * No property has a default, so each of the five flags must be passed at every construction.
     */
    data class QuickInfo(
        val groupingQuants: Boolean,
        val showScrapButton: Boolean,
        val hideProductsQuantity: Boolean,
        val fastPrinting: Boolean,
        val showRelocateButton: Boolean,
    ) : WarehouseSettings

    data class InventoryAdjustments(
        val showInventoryLine: Boolean,
        val confirmLot: Boolean,
        val blindInventory: Boolean,
        val setQtyToZero: Boolean
    ) : WarehouseSettings

    /**
     * Every flag defaults to false except isTrackingPackage and isTrackingOwner, which have no
     * default and must always be given.
     */
    data class InstantInventory(
        val managePackages: Boolean = false,
        val allowCreatingNewPackages: Boolean = false,
        val manageProductOwner: Boolean = false,
        val holdInventoryLocation: Boolean = false,
        val autofillInventoryLocation: Boolean = false,
        val lotForLocation: Boolean = false,
        val startInventoryWithOne: Boolean = false,
        val prohibitionOnUpdatingInventory: Boolean = false,
        val hideProductsQuantity: Boolean = false,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
    ) : WarehouseSettings

    /**
     * saveTransferAfterExit is a String with no default, so its allowed values are not checked
     * here. Like the tracking flags, it must be passed on every construction.
     */
    data class InternalTransfers(
        val managePackages: Boolean = false,
        val allowCreatingNewPackages: Boolean = false,
        val manageProductOwner: Boolean = false,
        val moveMultipleProducts: Boolean = false,
        val holdSourceLocation: Boolean = false,
        val holdDestinationLocation: Boolean = false,
        val applySourceLocation: Boolean = false,
        val allowMoveMore: Boolean = false,
        val lotForLocation: Boolean = false,
        val autofillItemQuantity: Boolean = false,
        val saveTransferAfterExit: String,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
    ) : WarehouseSettings

    data class InventoryAdjustmentsOdoo15(
        val startCountFromZero: Boolean,
        val hideProductsQuantity: Boolean,
        val hideApplyButton: Boolean,
        val fastCount: Boolean
    ) : WarehouseSettings

    data class RFIDInventoryAdjustmentsOdoo15(
        val hideProductsQuantity: Boolean,
        val hideApplyButton: Boolean,
        val applyAllLinesAutomatically: Boolean
    ) : WarehouseSettings

    /**
     * Scrap and Inventory have the same four properties but are distinct types, so instances of
     * the two never compare equal even with identical values.
     */
    data class Scrap(
        val managePackages: Boolean,
        val manageProductOwner: Boolean,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
    ) : WarehouseSettings

    data class Packing(
        val enableOverflow: Boolean,
        val allowValidateLess: Boolean,
        val allowManualEditing: Boolean,
        val useDefaultPackageName: Boolean,
        val packAllItems: Boolean,
        val checkShippingInformation: Boolean,
        val groupLines: Boolean,
        val confirmSourcePackage: Boolean,
        val confirmItemsBeforePacking: Boolean,
    ) : WarehouseSettings

    /**
     * Carries only the package tracking flag, with no owner tracking, unlike Scrap and Inventory.
     */
    data class Putaway(
        val setAutoValidate: Boolean,
        val managePackages: Boolean,
        val isTrackingPackage: Boolean,
    ) : WarehouseSettings

    data class Inventory(
        val managePackages: Boolean,
        val manageProductOwner: Boolean,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
    ) : WarehouseSettings

    /**
     * askBackorder and askSplitOperation are required strings, while defaultBatchMenu and
     * stockPickingZone are nullable and default to null. Callers must handle the absent case for
     * those two.
     */
    data class Warehouse(
        val applyDefaultLots: Boolean,
        val enableOverflow: Boolean,
        val suggestNextProductClusterPicking: Boolean,
        val enableReusablePackagesCluster: Boolean,
        val checkShippingInformation: Boolean,
        val autocompleteQty: Boolean,
        val showPrintAttachments: Boolean,
        val addBoxesBeforeCluster: Boolean,
        val multipleBoxesForOneTransfer: Boolean,
        val showPutInPack: Boolean,
        val askBackorder: String,
        val askSplitOperation: String,
        val hideQtyToReceive: Boolean,
        val validatePickingBatch: Boolean,
        val qualityCheckPerProductLine: Boolean,
        val openDetailsScreenFirst: Boolean,
        val allowMoveUnavailableQuantity: Boolean,
        val showProductInformation: Boolean,
        val showOnlyLotsFromSourceLocation: Boolean,
        val changeLots: Boolean,
        val groupLines: Boolean = false,
        val defaultBatchMenu: String? = null,
        val useSettingsFromOperationType: Boolean = false,
        val isTrackingLot: Boolean,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
        val changeSourceLocation: Boolean = false,
        val stockPickingZone: StockPickingZone? = null,
        val isFirstLaunch: Boolean = false,
    ) : WarehouseSettings {
        // What the settings screen shows or lets the user change follows from the tracking the
        // server has and the option each one builds on; the others have no prerequisite here.
        val overFlowEnabled get() = true
        /**
         * These three getters return a constant true and read no stored field, so nothing disables
         * these options.
         */
        val askSplitOperationEnabled get() = true
        val allowMoveUnavailableQuantityEnable get() = true
        /**
         * The getters form a chain. enableReusablePackagesCluster is shown only when
         * isTrackingPackage is true. addBoxesBeforeCluster is enabled only when
         * enableReusablePackagesCluster is true. multipleBoxesForOneTransfer is enabled only when
         * addBoxesBeforeCluster is true. With isTrackingPackage false, the first link is hidden. A
         * `copy` with enableReusablePackagesCluster set to false disables addBoxesBeforeCluster
         * but keeps its stored value.
         */
        val addBoxesBeforeClusterEnabled get() = enableReusablePackagesCluster
        val multipleBoxesForOneTransferEnabled get() = addBoxesBeforeCluster
        /**
         * Visibility depends only on server tracking, not on applyDefaultLots itself, so a hidden
         * option can still hold true.
         */
        val applyDefaultLotsVisible get() = isTrackingLot
        val showPutInPackVisible get() = isTrackingPackage
        val enableReusablePackagesClusterVisible get() = isTrackingPackage
    }

    /**
     * None of the eighteen properties has a default, so every construction must name them all,
     * including enableReusablePackagesCluster, which Warehouse also carries.
     */
    data class Fields(
        val confirmSourcePackage: Boolean,
        val confirmSourceLocation: Boolean,
        val changeSourceLocation: Boolean,
        val scanSourceLocationOnce: Boolean,
        val suggestNextProduct: Boolean,
        val confirmProduct: Boolean,
        val confirmDestinationLocation: Boolean,
        val receiveLineAutomatically: Boolean,
        val allowChangeDestination: Boolean,
        val requireDestPackage: Boolean,
        val replaceDestLocation: Boolean,
        val managePackages: Boolean,
        val ventorEntirePackage: Boolean,
        val manageProductOwner: Boolean,
        val allowCreatingNewPackages: Boolean,
        val isTrackingPackage: Boolean,
        val isTrackingOwner: Boolean,
        val enableReusablePackagesCluster: Boolean,
    ) : WarehouseSettings
}
