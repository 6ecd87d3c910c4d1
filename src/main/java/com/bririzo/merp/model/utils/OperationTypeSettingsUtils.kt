/*
 * Decides whether two operation type settings hold the same values, section by section, by
 * comparing listed fields instead of calling equals on whole objects. The whole-object extension
 * walks its sections in a fixed order and returns false at the first section that differs. Every
 * section extension follows one null rule: two nulls match, one null never matches, and two
 * non-null sections are compared field by field with ==. The operation type list is compared
 * element by element in order, and each element ends in the shared Settings comparison. The object
 * only forwards to these extensions, one overload per section type.
 */
package com.bririzo.merp.model.utils

import com.bririzo.merp.model.OperationTypeSetting

/**
 * Each overload takes two nullable sections and returns the matching extension's result, so
 * sameAs(null, null) gives true and sameAs(x, null) gives false.
 */
object OperationTypeSettingsUtils {
    /**
     * The receiver-style call resolves to the top-level extension for this section type, because
     * the object's own overloads take two arguments and cannot be called on a receiver.
     */
    fun sameAs(a: OperationTypeSetting.BatchPicking?, b: OperationTypeSetting.BatchPicking?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.WavePicking?, b: OperationTypeSetting.WavePicking?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.ClusterPicking?, b: OperationTypeSetting.ClusterPicking?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.InstantInventory?, b: OperationTypeSetting.InstantInventory?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.InternalTransfers?, b: OperationTypeSetting.InternalTransfers?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.InventoryAdjustments?, b: OperationTypeSetting.InventoryAdjustments?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.RFID?, b: OperationTypeSetting.RFID?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.PackageManagement?, b: OperationTypeSetting.PackageManagement?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.Putaway?, b: OperationTypeSetting.Putaway?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.QuickInfo?, b: OperationTypeSetting.QuickInfo?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.ScrapManagement?, b: OperationTypeSetting.ScrapManagement?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.PurchaseOrders?, b: OperationTypeSetting.PurchaseOrders?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.SalesOrders?, b: OperationTypeSetting.SalesOrders?) = a.sameAs(b)
    fun sameAs(a: OperationTypeSetting.OrderRecheck?, b: OperationTypeSetting.OrderRecheck?) = a.sameAs(b)
}

/**
 * Compares two non-null settings objects, and each field call picks its sameAs overload by the
 * field's declared type. Section order only changes how soon a mismatch returns, not the result.
 */
fun OperationTypeSetting.sameAs(other: OperationTypeSetting): Boolean {
    // A differing section returns false at once, so later sections are never evaluated; if batch
    // picking differs, wave picking and everything after it is skipped.
    if (!batchPickingSettings.sameAs(other.batchPickingSettings)) return false
    if (!pickingWaveSettings.sameAs(other.pickingWaveSettings)) return false
    if (!clusterPickingSettings.sameAs(other.clusterPickingSettings)) return false
    if (!instantInventorySettings.sameAs(other.instantInventorySettings)) return false
    if (!internalTransfersSettings.sameAs(other.internalTransfersSettings)) return false
    if (!inventoryAdjustmentsSettings.sameAs(other.inventoryAdjustmentsSettings)) return false
    if (!packageManagementSettings.sameAs(other.packageManagementSettings)) return false
    if (!putawaySettings.sameAs(other.putawaySettings)) return false
    if (!quickInfoSettings.sameAs(other.quickInfoSettings)) return false
    if (!scrapManagementSettings.sameAs(other.scrapManagementSettings)) return false
    if (!purchaseOrders.sameAs(other.purchaseOrders)) return false
    if (!salesOrders.sameAs(other.salesOrders)) return false
    // The operation types are compared as an ordered list, so the same entries in a different
    // order make the two settings differ.
    if (!operationTypes.sameAs(other.operationTypes)) return false

    // Reached only when every section checked above matched.
    return true
}

/**
 * Two missing batch picking sections count as equal, and a missing section against a present one
 * never does. When both exist, the result is true only if all 25 listed fields are equal.
 */
fun OperationTypeSetting.BatchPicking?.sameAs(other: OperationTypeSetting.BatchPicking?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            // && stops at the first differing field. Each == is Kotlin structural equality, so two
            // null fields match and a null against a value does not. A property not listed here
            // has no effect on the result.
            applyDefaultLots == other.applyDefaultLots &&
                    applyQuantityAutomatically == other.applyQuantityAutomatically &&
                    autocompleteTheItemQuantityField == other.autocompleteTheItemQuantityField &&
                    behaviorOnBackOrderCreation == other.behaviorOnBackOrderCreation &&
                    behaviorOnSplitOperation == other.behaviorOnSplitOperation &&
                    changeDestinationLocation == other.changeDestinationLocation &&
                    changeSourceLocation == other.changeSourceLocation &&
                    confirmDestinationLocation == other.confirmDestinationLocation &&
                    confirmProduct == other.confirmProduct &&
                    confirmSourceLocation == other.confirmSourceLocation &&
                    confirmSourcePackage == other.confirmSourcePackage &&
                    managePackages == other.managePackages &&
                    ventorEntirePackage == other.ventorEntirePackage &&
                    manageProductOwner == other.manageProductOwner &&
                    scanDestinationPackage == other.scanDestinationPackage &&
                    showNextProduct == other.showNextProduct &&
                    showPrintAttachmentButton == other.showPrintAttachmentButton &&
                    showPutInPackButton == other.showPutInPackButton &&
                    transferMoreItems == other.transferMoreItems &&
                    validatePickingBatch == other.validatePickingBatch &&
                    allowCreatingNewPackages == other.allowCreatingNewPackages &&
                    qualityCheckPerProductLine == other.qualityCheckPerProductLine &&
                    showProductInformation == other.showProductInformation &&
                    showOnlyLotsFromSourceLocation == other.showOnlyLotsFromSourceLocation &&
                    useSettingsFromOperationType == other.useSettingsFromOperationType
        }
        else -> false
    }
}

/**
 * Wave picking is compared over the same 25 fields as batch picking, including
 * validatePickingBatch and useSettingsFromOperationType. A field added to the wave picking section
 * is ignored here until it is listed.
 */
fun OperationTypeSetting.WavePicking?.sameAs(other: OperationTypeSetting.WavePicking?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            // Example: if only showNextProduct differs (true against false), the chain returns
            // false at that field, and the fields after it are not read.
            applyDefaultLots == other.applyDefaultLots &&
                    applyQuantityAutomatically == other.applyQuantityAutomatically &&
                    autocompleteTheItemQuantityField == other.autocompleteTheItemQuantityField &&
                    behaviorOnBackOrderCreation == other.behaviorOnBackOrderCreation &&
                    behaviorOnSplitOperation == other.behaviorOnSplitOperation &&
                    changeDestinationLocation == other.changeDestinationLocation &&
                    changeSourceLocation == other.changeSourceLocation &&
                    confirmDestinationLocation == other.confirmDestinationLocation &&
                    confirmProduct == other.confirmProduct &&
                    confirmSourceLocation == other.confirmSourceLocation &&
                    confirmSourcePackage == other.confirmSourcePackage &&
                    managePackages == other.managePackages &&
                    ventorEntirePackage == other.ventorEntirePackage &&
                    manageProductOwner == other.manageProductOwner &&
                    scanDestinationPackage == other.scanDestinationPackage &&
                    showNextProduct == other.showNextProduct &&
                    showPrintAttachmentButton == other.showPrintAttachmentButton &&
                    showPutInPackButton == other.showPutInPackButton &&
                    transferMoreItems == other.transferMoreItems &&
                    validatePickingBatch == other.validatePickingBatch &&
                    allowCreatingNewPackages == other.allowCreatingNewPackages &&
                    qualityCheckPerProductLine == other.qualityCheckPerProductLine &&
                    showProductInformation == other.showProductInformation &&
                    showOnlyLotsFromSourceLocation == other.showOnlyLotsFromSourceLocation &&
                    useSettingsFromOperationType == other.useSettingsFromOperationType
        }
        else -> false
    }
}

/**
 * Cluster picking is compared on four fields of its own and then on the batch picking fields, so
 * two cluster sections match only when both groups match.
 */
fun OperationTypeSetting.ClusterPicking?.sameAs(other: OperationTypeSetting.ClusterPicking?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            // The cluster-specific fields are checked first, and the batch picking comparison runs
            // only if all four match. The upcasts make the last call resolve to the BatchPicking
            // extension, since extensions are chosen by the declared receiver type; calling sameAs
            // on the uncast values would pick this function again and recurse without end.
            addBoxesBeforeCluster == other.addBoxesBeforeCluster &&
            multipleBoxesForOneTransfer == other.multipleBoxesForOneTransfer &&
            suggestNextProductClusterPicking == other.suggestNextProductClusterPicking &&
            useReusablePackages == other.useReusablePackages &&
            // compare the inherited batch picking fields
            (this as OperationTypeSetting.BatchPicking).sameAs(other as OperationTypeSetting.BatchPicking)
        }
        else -> false
    }
}

/**
 * Instant inventory sections match when all nine listed flags are equal; a missing section only
 * matches another missing one.
 */
fun OperationTypeSetting.InstantInventory?.sameAs(other: OperationTypeSetting.InstantInventory?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            autoFillInventoryLocation == other.autoFillInventoryLocation &&
                    holdInventoryLocation == other.holdInventoryLocation &&
                    lotForLocation == other.lotForLocation &&
                    managePackages == other.managePackages &&
                    manageProductOwner == other.manageProductOwner &&
                    startInventoryWithOne == other.startInventoryWithOne &&
                    allowCreatingNewPackages == other.allowCreatingNewPackages &&
                    prohibitionOnUpdatingInventory == other.prohibitionOnUpdatingInventory &&
                    hideProductsQuantity == other.hideProductsQuantity
        }
        else -> false
    }
}

/**
 * Internal transfers sections are compared on eleven fields, with the same null rule as the other
 * sections.
 */
fun OperationTypeSetting.InternalTransfers?.sameAs(other: OperationTypeSetting.InternalTransfers?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            allowMoveMore == other.allowMoveMore &&
                    applySourceLocation == other.applySourceLocation &&
                    holdDestinationLocation == other.holdDestinationLocation &&
                    holdSourceLocation == other.holdSourceLocation &&
                    lotForLocation == other.lotForLocation &&
                    managePackages == other.managePackages &&
                    manageProductOwner == other.manageProductOwner &&
                    moveMultipleProducts == other.moveMultipleProducts &&
                    saveTransferAfterExit == other.saveTransferAfterExit &&
                    allowCreatingNewPackages == other.allowCreatingNewPackages &&
                    autofillItemQuantity == other.autofillItemQuantity
        }
        else -> false
    }
}

/**
 * Inventory adjustments sections are compared on eight fields. Example: equal in everything except
 * fastCount, true against false, gives false.
 */
fun OperationTypeSetting.InventoryAdjustments?.sameAs(other: OperationTypeSetting.InventoryAdjustments?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            blindInventory == other.blindInventory &&
                    confirmLot == other.confirmLot &&
                    setQtyToZero == other.setQtyToZero &&
                    showAllLine == other.showAllLine &&
                    hideApplyButton == other.hideApplyButton &&
                    hideProductsQuantity == other.hideProductsQuantity &&
                    startCountFromZero == other.startCountFromZero &&
                    fastCount == other.fastCount
        }
        else -> false
    }
}

/**
 * An RFID section is compared on three fields: the apply button, quantity visibility and automatic
 * line application.
 */
fun OperationTypeSetting.RFID?.sameAs(other: OperationTypeSetting.RFID?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            hideApplyButton == other.hideApplyButton &&
                    hideProductsQuantity == other.hideProductsQuantity &&
                    applyAllLinesAutomatically == other.applyAllLinesAutomatically
        }
        else -> false
    }
}

/**
 * Package management sections match when all nine listed fields are equal, confirmSourcePackage
 * among them.
 */
fun OperationTypeSetting.PackageManagement?.sameAs(other: OperationTypeSetting.PackageManagement?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            allowManualEditing == other.allowManualEditing &&
                    allowValidateLess == other.allowValidateLess &&
                    enableOverFlow == other.enableOverFlow &&
                    useDefaultPackageName == other.useDefaultPackageName &&
                    packAllItems == other.packAllItems &&
                    checkShippingInformation == other.checkShippingInformation &&
                    groupLines == other.groupLines &&
                    confirmSourcePackage == other.confirmSourcePackage &&
                    confirmItemsBeforePacking == other.confirmItemsBeforePacking
        }
        else -> false
    }
}

/**
 * Only two fields decide a putaway match. Example: managePackages true on both sides but
 * setAutoValidate false against true gives false.
 */
fun OperationTypeSetting.Putaway?.sameAs(other: OperationTypeSetting.Putaway?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            managePackages == other.managePackages &&
                    setAutoValidate == other.setAutoValidate
        }
        else -> false
    }
}

/**
 * Quick info sections are compared on five fields, so a difference in any other quick info
 * property still counts as a match.
 */
fun OperationTypeSetting.QuickInfo?.sameAs(other: OperationTypeSetting.QuickInfo?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            groupingQuants == other.groupingQuants &&
                    showScrapButton == other.showScrapButton &&
                    hideProductsQuantity == other.hideProductsQuantity &&
                    fastPrinting == other.fastPrinting &&
                    showRelocateButton == other.showRelocateButton
        }
        else -> false
    }
}

/**
 * Scrap management matches on package and product owner handling only.
 */
fun OperationTypeSetting.ScrapManagement?.sameAs(other: OperationTypeSetting.ScrapManagement?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            managePackages == other.managePackages &&
                    manageProductOwner == other.manageProductOwner
        }
        else -> false
    }
}

/**
 * With a single field, two present sections match exactly when isShowQtyDialogFirstPO is equal:
 * true against true gives true, and true against false gives false.
 */
fun OperationTypeSetting.PurchaseOrders?.sameAs(other: OperationTypeSetting.PurchaseOrders?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            isShowQtyDialogFirstPO == other.isShowQtyDialogFirstPO
        }
        else -> false
    }
}

/**
 * Same single-field rule as purchase orders, using isShowQtyDialogFirstSO.
 */
fun OperationTypeSetting.SalesOrders?.sameAs(other: OperationTypeSetting.SalesOrders?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            isShowQtyDialogFirstSO == other.isShowQtyDialogFirstSO
        }
        else -> false
    }
}

/**
 * Two present recheck sections match exactly when isBlindRecheck is equal.
 */
fun OperationTypeSetting.OrderRecheck?.sameAs(other: OperationTypeSetting.OrderRecheck?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            isBlindRecheck == other.isBlindRecheck
        }
        else -> false
    }
}

/**
 * Compares the settings held by one operation type and is reached from the operation type
 * comparison below. All 27 listed fields must be equal for a match.
 */
fun OperationTypeSetting.Settings?.sameAs(other: OperationTypeSetting.Settings?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            // This list also covers checkShippingInformation, hideQtyToReceive,
            // scanDestinationLocationOnce and allowMoveUnavailableQuantity, and leaves out
            // validatePickingBatch and useSettingsFromOperationType, so it cannot be copied from
            // the batch picking list unchanged.
            applyDefaultLots == other.applyDefaultLots &&
                    applyQuantityAutomatically == other.applyQuantityAutomatically &&
                    autocompleteTheItemQuantityField == other.autocompleteTheItemQuantityField &&
                    changeDestinationLocation == other.changeDestinationLocation &&
                    changeSourceLocation == other.changeSourceLocation &&
                    checkShippingInformation == other.checkShippingInformation &&
                    confirmDestinationLocation == other.confirmDestinationLocation &&
                    confirmProduct == other.confirmProduct &&
                    confirmSourcePackage == other.confirmSourcePackage &&
                    confirmSourceLocation == other.confirmSourceLocation &&
                    managePackages == other.managePackages &&
                    ventorEntirePackage == other.ventorEntirePackage &&
                    manageProductOwner == other.manageProductOwner &&
                    showNextProduct == other.showNextProduct &&
                    showPrintAttachmentButton == other.showPrintAttachmentButton &&
                    showPutInPackButton == other.showPutInPackButton &&
                    transferMoreItems == other.transferMoreItems &&
                    behaviorOnBackOrderCreation == other.behaviorOnBackOrderCreation &&
                    behaviorOnSplitOperation == other.behaviorOnSplitOperation &&
                    scanDestinationPackage == other.scanDestinationPackage &&
                    hideQtyToReceive == other.hideQtyToReceive &&
                    allowCreatingNewPackages == other.allowCreatingNewPackages &&
                    scanDestinationLocationOnce == other.scanDestinationLocationOnce &&
                    qualityCheckPerProductLine == other.qualityCheckPerProductLine &&
                    allowMoveUnavailableQuantity == other.allowMoveUnavailableQuantity &&
                    showProductInformation == other.showProductInformation &&
                    showOnlyLotsFromSourceLocation == other.showOnlyLotsFromSourceLocation
        }
        else -> false
    }
}

/**
 * Two null lists match, and a null list never matches a list, even an empty one. Two present lists
 * match only when they have the same size and the elements at each index match; two empty lists
 * match.
 */
fun List<OperationTypeSetting.OperationType>?.sameAs(other: List<OperationTypeSetting.OperationType>?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            when {
                // A size mismatch returns false before any element is compared; for example, 2
                // entries against 3 gives false at once.
                size != other.size -> false
                else -> {
                    // mapIndexed compares every pair before all is applied, so there is no early
                    // exit inside the list. Example: [A, B] against [A, B2], where B2 has a
                    // different whName, gives [true, false], and all returns false. The size check
                    // above keeps other[index] in range.
                    mapIndexed { index, operationType ->
                        operationType.sameAs(other[index])
                    }.all { it }
                }
            }
        }
        else -> false
    }
}

/**
 * Compares one operation type by id, warehouse code, warehouse name and then its settings, with
 * the same null rule as the sections.
 */
fun OperationTypeSetting.OperationType?.sameAs(other: OperationTypeSetting.OperationType?): Boolean {
    return when {
        this == null && other == null -> true
        this != null && other != null -> {
            when {
                // The identifying fields are checked first, so the settings are compared only when
                // id, whCode and whName all match.
                id != other.id -> false
                whCode != other.whCode -> false
                whName != other.whName -> false
                // Once the identifying fields match, the settings comparison alone decides the
                // result.
                settings != null && other.settings != null -> settings.sameAs(other.settings)
                // Two operation types without settings match, while one with settings and one
                // without reach the else branch and do not match.
                settings == null && other.settings == null -> true
                else -> false
            }
        }
        else -> false
    }
}
