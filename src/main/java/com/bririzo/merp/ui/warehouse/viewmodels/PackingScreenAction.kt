/*
 * Defines the one-shot commands that the packing screen's view model sends to its UI. Each case
 * carries what its handler needs: a picking to open, a string resource with format arguments for a
 * toast, filter data, or callbacks to run once a dialog is answered. Because the interface is
 * sealed, a `when` over these cases can be exhaustive.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.views.StockPickingFilter
import java.util.function.Consumer

sealed interface PackingScreenAction {
    data class OpenPackingProcessingFragment(val picking: StockPicking) : PackingScreenAction
    /**
     * Equality and hashing use the array's contents, so two toasts with the same resource id,
     * equal args and the same length flag compare equal; the generated data-class versions would
     * compare the array by reference.
     */
    data class ShowToast(val resId: Int, val args: Array<String> = emptyArray(), val isLong: Boolean = false) : PackingScreenAction {
        // Arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ShowToast
            if (resId != other.resId) return false
            if (!args.contentEquals(other.args)) return false
            return isLong == other.isLong
        }

        /**
         * Uses contentHashCode to stay consistent with equals, which compares args with
         * contentEquals.
         */
        override fun hashCode(): Int {
            var result = resId
            result = 31 * result + args.contentHashCode()
            result = 31 * result + isLong.hashCode()
            return result
        }
    }

    data class ShowChooseOneRecordDialog(
        val data: OneRecordDialogData,
        val positiveAction: Consumer<Int>,
        val negativeAction: () -> Unit,
    ) : PackingScreenAction

    data class OpenPackingFilter(val isPackingMenu: Boolean, val pickingTypes: List<StockPickingType>, val stockPickingFilter: StockPickingFilter) :
        PackingScreenAction

    data object InvalidateMenu : PackingScreenAction
    data class ShowConfirmDialog(val confirmDialogData: ConfirmDialogData, val onResult: (ConfirmDialogResult) -> Unit) : PackingScreenAction
    data object ExpectedBarcodeScan : PackingScreenAction
}
