/*
 * Turns the extras that a warehouse transfer screen puts in an Intent into one immutable value.
 * The companion fromIntent reads each extra by its string key. On API 33 and later it uses the
 * typed getSerializableExtra overload; on older releases it casts the result instead, so an absent
 * or mistyped object extra becomes null. Boolean flags default to false when missing. The two
 * derived flags then tell callers whether the result concerns a pack operation, a package level,
 * or both.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import android.content.Intent
import android.os.Build
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair

data class TransferProcessingResult(
    val packOperationId: ErpId?,
    val packageLevelId: ErpId?,
    val packageLevelPackOperationIds: List<ErpId>?,
    val destLocationId: ErpIdPair?,
    val needSplit: Boolean,
    val isAddNewItem: Boolean,
    val reservationInfoOpened: Boolean,
    val undoItem: Boolean,
    val transferPickingNoteWasClosed: Boolean,
    val productInfoLayoutWasClosed: Boolean,
    val isSkipped: Boolean,
    val collectedSnIds: List<ErpId>?
) {
    /**
     * True whenever a pack operation id was supplied, and isPackageLevel can be true at the same
     * time.
     */
    val isPackOperation = packOperationId != null
    /**
     * Either a package level id or a non-empty id list is enough, e.g. a null packageLevelId with
     * ids [5] still gives true.
     */
    val isPackageLevel = packageLevelId != null || !packageLevelPackOperationIds.isNullOrEmpty()

    companion object {
        fun fromIntent(intent: Intent): TransferProcessingResult {
            // The class-typed overload exists only from API 33; older releases use the untyped
            // call, where as? turns a wrong type into null.
            val packOperationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID", ErpId::class.java)
            } else {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_ID") as? ErpId
            }
            val packageLevelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID", ErpId::class.java)
            } else {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_PACKAGE_LEVEL_ID") as? ErpId
            }
            // An empty long array is treated like a missing one, so the list is either null or
            // holds at least one ErpId.
            val packageLevelPackOperationIds = intent.getLongArrayExtra("WarehouseTransferFragment.EXTRA_PACK_OPERATION_IDS")?.takeIf { it.isNotEmpty() }
                ?.map { ErpId(it) }
            val destLocationId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_DEST_LOCATION_ID", ErpIdPair::class.java)
            } else {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_DEST_LOCATION_ID") as? ErpIdPair
            }
            // Keys carry a Fragment or Activity prefix; the sender must use exactly these strings
            // or the flag reads false.
            val needSplit = intent.getBooleanExtra("WarehouseTransferFragment.EXTRA_NEED_SPLIT", false)
            val isAddNewItem = intent.getBooleanExtra("WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM", false)
            val reservationInfoOpened = intent.getBooleanExtra("WarehouseTransferActivity.EXTRA_RESERVATION_INFO_OPENED", false)
            val undoItem = intent.getBooleanExtra("WarehouseTransferFragment.EXTRA_UNDO_ITEM", false)
            val transferPickingNoteWasClosed = intent.getBooleanExtra("WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED", false)
            val productInfoLayoutWasClosed = intent.getBooleanExtra("WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED", false)
            val isSkipped = intent.getBooleanExtra("WarehouseTransferFragment.ITEM_WAS_SKIPPED", false)

            val collectedSnIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS", ArrayList::class.java) as List<ErpId>?
            } else {
                intent.getSerializableExtra("WarehouseTransferFragment.EXTRA_COLLECTED_SN_IDS") as? java.util.ArrayList<ErpId>
            }

            return TransferProcessingResult(
                packOperationId = packOperationId,
                packageLevelId = packageLevelId,
                packageLevelPackOperationIds = packageLevelPackOperationIds,
                destLocationId = destLocationId,
                needSplit = needSplit,
                isAddNewItem = isAddNewItem,
                reservationInfoOpened = reservationInfoOpened,
                undoItem = undoItem,
                transferPickingNoteWasClosed = transferPickingNoteWasClosed,
                productInfoLayoutWasClosed = productInfoLayoutWasClosed,
                isSkipped = isSkipped,
                collectedSnIds = collectedSnIds
            )
        }
    }
}
