package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.annotation.StringRes
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.model.StockPicking
import java.util.Arrays
import java.util.function.Consumer

/**
 * Sealed so that a when over actions in the screen can be exhaustive; a new action forces every
 * such when to handle it.
 */
sealed interface PackingProcessingScreenAction {
    /**
     * Show popup of chooseOne type.
     *
     * This action is used to trigger the display of a popup with a particular set of data.
     *
     * @property data The data model for the popup.
     * @property positiveAction Callback (by index) when popup returns
     * @property negativeAction Callback when popup has been cancelled
     */
    data class ShowChooseOneRecordDialog(
        val data: OneRecordDialogData,
        val positiveAction: Consumer<Int>,
        val negativeAction: () -> Unit,
    ) : PackingProcessingScreenAction

    /**
     * Show shipping information dialog
     */
    data class ShowShippingInformationDialog(
        val picking: StockPicking,
        val reload: Boolean,
    ) : PackingProcessingScreenAction

    /**
     * Show number dialog with quantity data
     *
     * @property packingItem Quantity card as [PackingLineItem.PackingLineCard]
     */
    @JvmInline
    value class ShowNumberDialog(
        val packingItem: PackingLineItem.PackingLineCard,
    ) : PackingProcessingScreenAction

    /**
     * Show bottom/full dialog with creation of package
     *
     * @property title Dialog title res id
     * @property onResult Result of function. Triggers when package name selected/entered.
     * contains two parameters:
     * - result name
     * - update destination flag
     * @property onCancel Callback for cancel action
     */
    data class ShowCreatePackageDialog(
        val title: Int,
        val onResult: (String, Boolean) -> Unit,
        val onCancel: () -> Unit,
    ) : PackingProcessingScreenAction

    /**
     * Show bottom/full dialog with confirmation of put in package
     *
     * @property packages Packages to select from
     */
    data class ShowConfirmPackagesDialog(val packages: List<ErpIdPair>) : PackingProcessingScreenAction

    /**
     * Triggers show simple yes/no confirm dialog or full screen dialog with vertical display of elements
     *
     * @property confirmDialogData Model for confirm dialog as [ConfirmDialogData]
     */
    data class ShowConfirmDialog(
        val confirmDialogData: ConfirmDialogData,
        val onResult: (ConfirmDialogResult) -> Unit,
    ) : PackingProcessingScreenAction

    /**
     * Attempt to validate a picking. System may show invalid data and validate only after confirm
     * dialog result.
     */
    data object TryValidateAction : PackingProcessingScreenAction

    /**
     * Set adapter items to display
     */
    @JvmInline
    value class SetAdapter(val packingLineItems: List<PackingLineItem>) : PackingProcessingScreenAction

    /**
     * Runs validation directly, as opposed to TryValidateAction, which may first show a confirm
     * dialog; reload is passed through to whoever handles the result.
     */
    data class PerformValidate(
        val reload: Boolean,
    ) : PackingProcessingScreenAction

    /**
     * Triggers when notes closed by user after error and warning message displayed
     */
    data object CloseNote : PackingProcessingScreenAction

    /**
     * Replace product search profile in screen search bar
     */
    data object SetProductSearchProfile : PackingProcessingScreenAction

    /**
     * Notify adapter about changes
     */
    data object NotifyAdapter : PackingProcessingScreenAction

    /**
     * Requests the options menu to be rebuilt so its items reflect current screen state.
     */
    data object InvalidateMenu : PackingProcessingScreenAction

    /**
     * Pop back navigation stack
     */
    data object PopBackStack : PackingProcessingScreenAction

    /**
     * Triggers display of toast notification
     *
     * @property resId Resource id of text from strings.xml
     * @property args Optional arguments lift in message from resource id
     * @property isLong Toast duration (short or long)
     */
    data class ShowToast(
        @get:StringRes val resId: Int,
        val args: Array<String> = emptyArray(),
        val isLong: Boolean = false,
    ) : PackingProcessingScreenAction {
        /**
         * Default data class equality compares arrays by reference, so two toasts with equal args
         * arrays would differ; this compares array contents instead.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A null other yields a null class, so null and any other type are unequal here.
            if (javaClass != other?.javaClass) return false

            // Smart cast is safe because the class check above passed.
            other as ShowToast

            if (resId != other.resId) return false
            // Contents comparison: arrayOf("a") and a separate arrayOf("a") match here, though
            // they are different instances.
            if (!Arrays.equals(args, other.args)) return false
            return isLong == other.isLong
        }

        /**
         * Must stay consistent with equals: equal toasts need equal hashes, so args is hashed by
         * contents, not identity.
         */
        override fun hashCode(): Int {
            var result = resId
            // Same accumulation scheme as a generated data class hash; changing one field changes
            // the result.
            result = 31 * result + Arrays.hashCode(args)
            result = 31 * result + isLong.hashCode()
            return result
        }
    }

    /**
     * Show a quality check wizard and handle its quality passed or failed event
     *
     * @property pickingId DB ID of the quality check picking (wizard)
     * @property onFinish Callback to call when the picking is passed or failed
     */
    class ShowQualityCheckDialog(
        val pickingId: ErpId,
        val onFinish: () -> Unit,
    ) : PackingProcessingScreenAction

    /**
     * Triggers plain wrong scan sound
     */
    data object PlayWrongSound : PackingProcessingScreenAction

    /**
     * Triggers increment line qty.
     *
     * @property packingLineCard Card line to increment
     * @property playExpectedSound Plays expected scan sound
     */
    data class IncrementLine(
        val packingLineCard: PackingLineItem.PackingLineCard,
        val playExpectedSound: Boolean = true,
    ) : PackingProcessingScreenAction

    /**
     * Increment action on particular line from adapter.
     *
     * @property position line element index
     */
    data class IncrementAction(
        val position: Int,
    ) : PackingProcessingScreenAction

    /**
     * Put in pack action interface
     *
     * @property putInPackData all data to run action
     * @property onSuccess action to run after success
     * @property onCancel action to run after cancel
     * @property onError action to run after error
     */
    data class ActionPutInPack(
        val putInPackData: PutInPackData,
        val onSuccess: Runnable,
        val onCancel: Runnable = Runnable { },
        val onError: Runnable = Runnable { },
    ) : PackingProcessingScreenAction
}
