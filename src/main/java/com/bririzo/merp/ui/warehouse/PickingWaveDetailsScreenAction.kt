/*
 * Defines the set of actions the picking-wave details screen can emit, each carrying exactly the
 * data its receiver needs. The variants are navigation requests that start processing a transfer
 * or open one of its items, dialogs and a snackbar that carry lambdas for reporting the user's
 * choice back, and toast, sound and completion notices. Transfer-start variants share wave context
 * through a common interface, so a receiver can read quantities and wave id without knowing the
 * exact variant. Variants holding arrays define their own equality so that two actions with the
 * same IDs compare equal.
 */
package com.bririzo.merp.ui.warehouse

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.ui.warehouse.util.ListType

/**
 * Because the nested interfaces are not sealed, a `when` over this type can only match them as a
 * whole with `is`, not list their implementations exhaustively.
 */
sealed interface PickingWaveDetailsScreenAction {
    interface StartProcessingTransfer : PickingWaveDetailsScreenAction {
        val isPickingWave: Boolean
        val isClusterPicking: Boolean
        val waveId: ErpId
        val todoQty: Int
        val doneQty: Int
        val openNumpadCamera: Boolean

        /**
         * A data class compares a `LongArray` by reference, so this variant hand-writes `equals`
         * and `hashCode` to keep content equality.
         */
        data class StartPackOperationOdoo11(
            val stockPickingType: StockPickingType?,
            val stockPicking: StockPicking,
            val packOperationsIdsOdoo11: LongArray?,
            val completePackOperationIds: ArrayList<Long>?,
            override val isPickingWave: Boolean,
            override val isClusterPicking: Boolean,
            override val waveId: ErpId,
            override val todoQty: Int,
            override val doneQty: Int,
            override val openNumpadCamera: Boolean,
            val isGroupLine: Boolean,
        ) : StartProcessingTransfer {
            // Arrays are compared by content; openNumpadCamera is not part of equality
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // Data classes are final, so this check only passes for another
                // `StartPackOperationOdoo11` and the cast below cannot fail.
                if (javaClass != other?.javaClass) return false

                other as StartPackOperationOdoo11

                if (stockPickingType != other.stockPickingType) return false
                if (stockPicking != other.stockPicking) return false
                // Two null arrays count as equal, while one null and one non-null array do not;
                // two empty arrays also compare equal.
                if (packOperationsIdsOdoo11 != null) {
                    if (other.packOperationsIdsOdoo11 == null) return false
                    if (!packOperationsIdsOdoo11.contentEquals(other.packOperationsIdsOdoo11)) return false
                } else if (other.packOperationsIdsOdoo11 != null) return false
                // `ArrayList` equality compares element by element in order, so `[1, 2]` and `[2,
                // 1]` differ.
                if (completePackOperationIds != other.completePackOperationIds) return false
                if (isPickingWave != other.isPickingWave) return false
                if (isClusterPicking != other.isClusterPicking) return false
                if (waveId != other.waveId) return false
                if (todoQty != other.todoQty) return false
                if (doneQty != other.doneQty) return false
                return isGroupLine == other.isGroupLine
            }

            override fun hashCode(): Int {
                // The hash uses the same fields as `equals` and leaves out `openNumpadCamera`, so
                // equal objects always hash alike. For example, with a null `stockPickingType` the
                // seed is 0 and the next step gives `31 * 0 + stockPicking.hashCode()`.
                var result = stockPickingType?.hashCode() ?: 0
                result = 31 * result + stockPicking.hashCode()
                result = 31 * result + (packOperationsIdsOdoo11?.contentHashCode() ?: 0)
                result = 31 * result + (completePackOperationIds?.hashCode() ?: 0)
                result = 31 * result + isPickingWave.hashCode()
                result = 31 * result + isClusterPicking.hashCode()
                result = 31 * result + waveId.hashCode()
                result = 31 * result + todoQty
                result = 31 * result + doneQty
                result = 31 * result + isGroupLine.hashCode()
                return result
            }
        }

        /**
         * There is no array field here, so the generated equality is used, and unlike the variant
         * above it includes `openNumpadCamera`.
         */
        data class StartStockPackageLevelOdoo11(
            val stockPickingType: StockPickingType?,
            val stockPicking: StockPicking?,
            val stockPackageLevel: StockPackageLevel?,
            override val isPickingWave: Boolean,
            override val isClusterPicking: Boolean,
            override val waveId: ErpId,
            override val todoQty: Int,
            override val doneQty: Int,
            override val openNumpadCamera: Boolean,
        ) : StartProcessingTransfer

        /**
         * Unlike the other start variants, this one requires a non-null `stockPickingType` and
         * carries no `StockPicking`.
         */
        data class StartInputZone(
            val stockPickingType: StockPickingType,
            val completePackOperationIds: ArrayList<Long>?,
            override val isPickingWave: Boolean,
            override val isClusterPicking: Boolean,
            override val waveId: ErpId,
            override val todoQty: Int,
            override val doneQty: Int,
            override val openNumpadCamera: Boolean,
            val isGroupLine: Boolean,
        ) : StartProcessingTransfer

        /**
         * This variant points at one operation through a nullable `packOperationId` rather than an
         * array of IDs.
         */
        data class StartPackOperation(
            val warehouse: Warehouse?,
            val stockPickingType: StockPickingType?,
            val stockPicking: StockPicking,
            val packOperationId: ErpId?,
            val completePackOperationIds: ArrayList<Long>?,
            override val isPickingWave: Boolean,
            override val isClusterPicking: Boolean,
            override val waveId: ErpId,
            override val todoQty: Int,
            override val doneQty: Int,
            override val openNumpadCamera: Boolean,
        ) : StartProcessingTransfer
    }

    /**
     * These variants do not share a property interface, so each one declares its wave context
     * fields itself.
     */
    interface OpenTransferItem : PickingWaveDetailsScreenAction {
        data class OpenPackageLevelItem(
            val stockPickingType: StockPickingType?,
            val stockPicking: StockPicking,
            val packageLevel: StockPackageLevel,
            val isPickingWave: Boolean,
            val isClusterPicking: Boolean,
            val waveId: ErpId,
            val todoQty: Int,
            val doneQty: Int,
        ) : OpenTransferItem

        data class OpenTransferItemOdooBelow11(
            val stockPickingType: StockPickingType?,
            val stockPicking: StockPicking,
            val packOperationId: ErpId,
            val isPickingWave: Boolean,
            val isClusterPicking: Boolean,
            val waveId: ErpId,
            val todoQty: Int,
            val doneQty: Int,
        ) : OpenTransferItem

        /**
         * `completePackOperationIds` is a read-only `List` here, whereas the start variants use
         * `ArrayList`.
         */
        data class OpenPackOperationItem(
            val stockPickingType: StockPickingType?,
            val warehouse: Warehouse?,
            val stockPicking: StockPicking,
            val packOperationIds: LongArray?,
            val completePackOperationIds: List<Long>?,
            val isPickingWave: Boolean,
            val isClusterPicking: Boolean,
            val waveId: ErpId,
            val todoQty: Int,
            val doneQty: Int,
            val isGroupLine: Boolean,
        ) : OpenTransferItem {
            // Arrays are compared by content; isGroupLine is not part of equality
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as OpenPackOperationItem

                if (stockPickingType != other.stockPickingType) return false
                // `warehouse` is compared but left out of `hashCode`; equal objects still get
                // equal hashes, they are just hashed on fewer fields.
                if (warehouse != other.warehouse) return false
                if (stockPicking != other.stockPicking) return false
                if (packOperationIds != null) {
                    if (other.packOperationIds == null) return false
                    if (!packOperationIds.contentEquals(other.packOperationIds)) return false
                } else if (other.packOperationIds != null) return false
                if (completePackOperationIds != other.completePackOperationIds) return false
                if (isPickingWave != other.isPickingWave) return false
                if (isClusterPicking != other.isClusterPicking) return false
                if (waveId != other.waveId) return false
                if (todoQty != other.todoQty) return false
                return doneQty == other.doneQty
            }

            override fun hashCode(): Int {
                var result = stockPickingType?.hashCode() ?: 0
                result = 31 * result + stockPicking.hashCode()
                result = 31 * result + (packOperationIds?.contentHashCode() ?: 0)
                result = 31 * result + (completePackOperationIds?.hashCode() ?: 0)
                result = 31 * result + isPickingWave.hashCode()
                result = 31 * result + isClusterPicking.hashCode()
                result = 31 * result + waveId.hashCode()
                result = 31 * result + todoQty
                result = 31 * result + doneQty
                return result
            }
        }
    }

    /**
     * As a plain class this uses identity equality, so two instances built from the same values
     * are never equal, and `onResult` and `onCancel` are invoked by the receiver.
     */
    class ShowResetQtyNumberPickerDialog(
        val title: String,
        val maxValue: Int,
        val value: Int,
        val onResult: (Int) -> Unit,
        val onCancel: () -> Unit,
    ) : PickingWaveDetailsScreenAction

    /**
     * The receiver reports the user's choice to `onResult` as a `ConfirmDialogResult`.
     */
    class ShowConfirmDialog(
        val confirmDialogData: ConfirmDialogData,
        val onResult: (ConfirmDialogResult) -> Unit,
    ) : PickingWaveDetailsScreenAction

    class ShowQualityCheckDialog(
        val id: ErpId,
        val onResult: (QualityCheckDialogResult) -> Unit,
    ) : PickingWaveDetailsScreenAction

    /**
     * Generated equality here compares the lambdas too, so two instances are equal only if they
     * hold equal function objects.
     */
    data class AssignWaveToCurrentUserDialog(
        val currentResponsible: ErpIdPair,
        val onAssign: () -> Unit,
        val onCancel: () -> Unit,
    ) : PickingWaveDetailsScreenAction

    data class StartListActivity(val listType: ListType) : PickingWaveDetailsScreenAction

    /**
     * `args` defaults to an empty array, so a toast without arguments compares equal to another
     * with the same `resId` and `isLong`.
     */
    data class ShowToast(@StringRes val resId: Int, val args: Array<String?> = emptyArray(), val isLong: Boolean = false) : PickingWaveDetailsScreenAction {
        // Arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ShowToast

            if (resId != other.resId) return false
            // `contentEquals` compares elements in order with `equals`, and null elements are
            // handled, so `arrayOf(null)` equals another `arrayOf(null)`.
            if (!args.contentEquals(other.args)) return false
            return isLong == other.isLong
        }

        override fun hashCode(): Int {
            // With an empty `args`, the hash works out to `31 * (31 * resId + 1) +
            // isLong.hashCode()`, since an empty array has a content hash of 1.
            var result = resId
            result = 31 * result + args.contentHashCode()
            result = 31 * result + isLong.hashCode()
            return result
        }
    }

    @JvmInline
    value class PlayWrongSound(@RawRes val resId: Int = R.raw.wrong_scan) : PickingWaveDetailsScreenAction

    @JvmInline
    value class ExpectedBarcodeScan(@RawRes val resId: Int = R.raw.expected_barcode_sound) : PickingWaveDetailsScreenAction

    /**
     * A single shared instance is enough here because no data is carried, and `data object` gives
     * it a readable `toString`.
     */
    data object PlaySuccessSound : PickingWaveDetailsScreenAction

    /**
     * This is a plain class, so every snackbar request is a distinct value, and `onTimeout` is
     * left for the receiver to call.
     */
    class ShowUndoSnackbar(@StringRes val messageResId: Int, val onTimeout: () -> Unit) : PickingWaveDetailsScreenAction

    /**
     * It carries only the wave name, for whatever message the receiver shows after validation.
     */
    data class ValidateFinished(val waveName: String) : PickingWaveDetailsScreenAction
}
