package com.bririzo.merp.ui.warehouse

import android.content.Intent
import android.os.Build
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import java.util.ArrayList

/**
 * Senders must put extras under these same constants; a key that differs reads back as null, false
 * or 0 without any error.
 */
const val WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE = "WarehouseTransferActivity.WAREHOUSE"
const val WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE =
    "WarehouseTransferActivity.EXTRA_STOCK_PICKING_TYPE"
const val WAREHOUSE_ACTIVITY_EXTRA_PICKING = "WarehouseTransferActivity.EXTRA_PICKING"
const val WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID =
    "WarehouseTransferActivity.EXTRA_PACK_OPERATION_ID"
const val WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_IDS =
    "WarehouseTransferActivity.EXTRA_PACK_OPERATION_IDS"
const val WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL = "WarehouseTransferActivity.EXTRA_PACKAGE_LEVEL"
const val WAREHOUSE_ACTIVITY_EXTRA_BATCH_HAS_REPEATED_PRODUCTS = "WarehouseTransferActivity.EXTRA_BATCH_HAS_REPEATED_PRODUCTS"
const val WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID = "WarehouseTransferActivity.EXTRA_WAVE_ID"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_ADD_NEW_ITEM = "WarehouseTransferActivity.EXTRA_IS_ADD_NEW_ITEM"
const val WAREHOUSE_ACTIVITY_EXTRA_OPERATION_TO_DO_QTY = "WarehouseTransferActivity.EXTRA_OPERATION_TO_DO_QTY"
const val WAREHOUSE_ACTIVITY_EXTRA_DONE_QTY = "WarehouseTransferActivity.EXTRA_DONE_QTY"
const val WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS = "WarehouseTransferActivity.EXTRA_COMPLETE_PACK_OPERATION_IDS"
const val WAREHOUSE_ACTIVITY_EXTRA_SOLO_TRANSFER = "WarehouseTransferActivity.EXTRA_SOLO_TRANSFER"
const val WAREHOUSE_ACTIVITY_EXTRA_RECEIVING_WAVE = "WarehouseTransferActivity.EXTRA_RECEIVING_WAVE"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_PICKING_WAVE = "WarehouseTransferActivity.EXTRA_IS_PICKING_WAVE"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_CLUSTER_PICKING = "WarehouseTransferActivity.EXTRA_IS_CLUSTER_PICKING"
const val WAREHOUSE_ACTIVITY_EXTRA_NOTE_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_NOTE_LAYOUT_WAS_CLOSED"
const val WAREHOUSE_ACTIVITY_EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED = "WarehouseTransferActivity.EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_LAST_LINE = "WarehouseTransferActivity.EXTRA_IS_LAST_LINE"
const val WAREHOUSE_ACTIVITY_EXTRA_SHOW_UNDO_SNACKBAR = "WarehouseTransferActivity.EXTRA_SHOW_UNDO_SNACKBAR"
const val WAREHOUSE_ACTIVITY_EXTRA_TRANSFER_STARTED = "WarehouseTransferActivity.EXTRA_TRANSFER_STARTED"
const val WAREHOUSE_ACTIVITY_EXTRA_OPEN_ITEM_BY_SCANNED_CODE = "WarehouseTransferActivity.EXTRA_OPEN_ITEM_BY_SCANNED_CODE"
const val WAREHOUSE_ACTIVITY_EXTRA_OPEN_NUMPAD_CAMERA = "WarehouseTransferActivity.EXTRA_OPEN_NUMPAD_CAMERA"
const val WAREHOUSE_ACTIVITY_EXTRA_IS_GROUP_LINE = "WarehouseTransferActivity.EXTRA_IS_GROUP_LINE"

/**
 * Builds screen args from the intent extras. Only the stock picking type is required; every other
 * value falls back to null, false or 0 when absent.
 */
fun Intent.extractWarehouseTransferScreenArgs(): WarehouseTransferScreenArgs {
    // API 33 added the typed getSerializableExtra; older versions need a safe cast
    val singlePackOperationId = if (Build.VERSION.SDK_INT >= 33) {
        getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID, ErpId::class.java)
    } else {
        getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_ID) as? ErpId
    }

    // The long array wins over the single id; the single id becomes a one-item list only when the
    // array is absent. An empty array stays an empty list, and with neither extra the result is
    // null.
    val packOperationIds = getLongArrayExtra(WAREHOUSE_ACTIVITY_EXTRA_PACK_OPERATION_IDS)
        ?.map { ErpId(it) }
        ?: singlePackOperationId?.let { listOf(it) }

    // packOperationId below keeps just the single extra, so it can differ from packOperationIds
    // when both are sent. A missing boolean or int extra cannot be told apart from an explicit
    // false or 0.
    return WarehouseTransferScreenArgs(
        warehouse = if (Build.VERSION.SDK_INT >= 33) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE, Warehouse::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAREHOUSE) as? Warehouse
        },
        stockPickingType = (
            if (Build.VERSION.SDK_INT >= 33) {
                // The non-null assertion after this read makes a missing or wrongly typed picking
                // type throw NullPointerException while the args are built.
                getSerializableExtra(
                    WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE,
                    StockPickingType::class.java
                )
            } else {
                getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_STOCK_PICKING_TYPE) as? StockPickingType
            }
        )!!,
        picking = if (Build.VERSION.SDK_INT >= 33) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PICKING, StockPicking::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PICKING) as? StockPicking
        },
        packOperationId = singlePackOperationId,
        packageLevel = if (Build.VERSION.SDK_INT >= 33) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL, StockPackageLevel::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_PACKAGE_LEVEL) as? StockPackageLevel
        },
        batchHasRepeatedProducts = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_BATCH_HAS_REPEATED_PRODUCTS,
            false
        ),
        waveId = if (Build.VERSION.SDK_INT >= 33) {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID, ErpId::class.java)
        } else {
            getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_WAVE_ID) as? ErpId
        },
        isAddNewItem = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_ADD_NEW_ITEM,
            false
        ),
        operationToDoQty = getIntExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPERATION_TO_DO_QTY,
            0
        ),
        doneQty = getIntExtra(
            WAREHOUSE_ACTIVITY_EXTRA_DONE_QTY,
            0
        ),
        completePackOperationIds = (
            if (Build.VERSION.SDK_INT >= 33) {
                // Only the list class is checked here; elements are cast in the map below, so
                // Integer and Long entries both become ErpId, while any non-numeric entry throws
                // ClassCastException.
                getSerializableExtra(
                    WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS,
                    ArrayList::class.java
                )
            } else {
                // Element types are erased at runtime, so the cast can only target ArrayList<*>.
                getSerializableExtra(WAREHOUSE_ACTIVITY_EXTRA_COMPLETE_PACK_OPERATION_IDS) as? ArrayList<*>
            }
        )?.map { ErpId((it as Number).toLong()) },
        packOperationIds = packOperationIds,
        isSoloTransfer = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_SOLO_TRANSFER,
            false
        ),
        isReceivingWave = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_RECEIVING_WAVE,
            false
        ),
        isPickingWave = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_PICKING_WAVE,
            false
        ),
        isClusterPicking = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_CLUSTER_PICKING,
            false
        ),
        noteLayoutWasClosed = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_NOTE_LAYOUT_WAS_CLOSED,
            false
        ),
        productInfoLayoutWasClosed = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_PRODUCT_INFO_LAYOUT_WAS_CLOSED,
            false
        ),
        isLastLine = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_LAST_LINE,
            false
        ),
        showUndoSnackbar = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_SHOW_UNDO_SNACKBAR,
            false
        ),
        transferStarted = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_TRANSFER_STARTED,
            false
        ),
        openItemByScannedCode = getStringExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPEN_ITEM_BY_SCANNED_CODE
        ),
        openNumpadCamera = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_OPEN_NUMPAD_CAMERA,
            false
        ),
        isGroupLine = getBooleanExtra(
            WAREHOUSE_ACTIVITY_EXTRA_IS_GROUP_LINE,
            false
        ),
    )
}
