package com.bririzo.merp.ui.warehouse.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.model.fields.fields2many.OE2ManyOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.ConfirmDialogData
import com.bririzo.merp.ui.warehouse.ConfirmDialogResult
import com.bririzo.merp.ui.warehouse.Label
import com.bririzo.merp.ui.warehouse.adapters.PackingLineItem
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.repositories.PackingRepository
import com.bririzo.merp.ui.warehouse.util.PackageManagementSettings
import com.bririzo.merp.ui.warehouse.util.SettingsProvider
import com.bririzo.merp.ui.warehouse.util.set
import com.bririzo.merp.util.AndroidPreferenceHelper
import com.bririzo.merp.util.ErpPreference
import com.bririzo.merp.util.ErpPreferenceHelper
import com.bririzo.merp.util.LoadingState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

// This file shows part of the PackingProcessingViewModel class: the pack-request,
// validation, unsaved-changes and navigation handling, plus the settings checks.
// Members used here that are declared elsewhere in the class:
// fun updateStockPicking(record: ErpRecord, onError: () -> Unit, onSuccess: () -> Unit)
// var activeRequestCount: Int
class PackingProcessingViewModel(
    private val packingRepository: PackingRepository,
    private val settingsProvider: SettingsProvider,
    private val application: Application,
) : ViewModel() {

    private var packingLineItems: List<PackingLineItem> = emptyList()
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.NotLoading)
    private val isPackInProgress = AtomicBoolean(false)
    /**
     * With an unbounded extra buffer, emit never suspends or drops events for a slow collector,
     * but there is no replay, so any action emitted while nothing is collecting is lost.
     */
    private val _packingProcessingScreenAction =
        MutableSharedFlow<PackingProcessingScreenAction>(extraBufferCapacity = Int.MAX_VALUE)

    private fun performValidate(reload: Boolean) {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PerformValidate(reload))
        }
    }

    fun updateShippingInfo(
        pickingId: ErpId,
        record: ErpRecord,
        callback: () -> Unit,
    ) {
        viewModelScope.launch {
            trackRequest {
                val result = packingRepository.updateStockPicking(pickingId, record)
                // The callback runs only on success, and a failed update is not reported to the
                // caller here.
                if (result is Try.Success) {
                    callback()
                }
            }
        }
    }

    internal fun isUpdatePending(): Boolean =
        packingLineItems.any { it.updatePending }

    /**
     * Returns true when back navigation is taken over by the dialog, and false to let the default
     * back handling run. The dialog is emitted asynchronously, so this returns before the user
     * answers.
     */
    fun onBackPressed() = if (isUpdatePending()) {
        Events.eventPackageManagement("unsaved_changes_dialog")
        viewModelScope.launch {
            val data = ConfirmDialogData(
                title = Label.StringResLabel(R.string.title_unsaved_cnanges),
                message = Label.StringResLabel(R.string.message_unsaved_cnanges),
                positiveButtonText = Label.StringResLabel(R.string.save_and_exit),
                negativeButtonText = Label.StringResLabel(R.string.discard_and_exit),
                neutralButtonText = Label.StringResLabel(R.string.cancel)
            )

            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.ShowConfirmDialog(
                data
            ) { result ->
                when (result) {
                    ConfirmDialogResult.OK -> {
                        Events.eventPackageManagement("unsaved_changes_dialog_save_exit")
                        saveChangesAndExit()
                    }
                    ConfirmDialogResult.NEGATIVE -> {
                        Events.eventPackageManagement("unsaved_changes_dialog_discard_exit")
                        discardChangesAndExit()
                    }
                    // Cancelling keeps the screen open with its pending edits untouched.
                    ConfirmDialogResult.NEUTRAL -> {
                        // do nothing
                    }
                }
            })
        }

        true
    } else {
        false
    }

    internal fun saveChanges(
        onError: () -> Unit = {},
        callback: () -> Unit,
    ) {
        val moveLinesDraft = ArrayList<Any>()
        val draftMoves = ArrayList<OE2ManyOperation>()

        // Only cards with pending updates contribute. If none do, a record with an empty lines
        // list and no moves is still sent.
        val updatedCardItems = packingLineItems
            .filterIsInstance<PackingLineItem.PackingLineCard>()
            .filter { it.updatePending }

        updatedCardItems.forEach { card ->
            card.operationsToSendToOdoo.run {
                moveLinesDraft.addAll(draftMoveLines)
                draftMoves.addAll(this.draftMoves)
            }
        }

        val rec = ErpRecord().apply {
            set(StockPicking.getLinesIDField(), moveLinesDraft)
            // Draft moves are only sent together with draft move lines
            if (moveLinesDraft.isNotEmpty()) {
                set(StockPicking.getMoveIdsWithoutPackageField(), draftMoves)
            }
        }

        updateStockPicking(
            record = rec,
            onError = onError,
            onSuccess = callback,
        )
    }

    private fun saveChangesAndExit() {
        // The screen is popped only when the save succeeds. With the default empty onError, a
        // failed save leaves the user on the screen with edits still pending.
        this.saveChanges {
            popBackStack()
        }
    }

    private fun discardChangesAndExit() {
        popBackStack()
    }

    private fun popBackStack() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PopBackStack)
        }
    }

    private fun playWrongSound() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.PlayWrongSound)
        }
    }

    private fun sendInvalidateMenu() {
        viewModelScope.launch {
            _packingProcessingScreenAction.emit(PackingProcessingScreenAction.InvalidateMenu)
        }
    }

    /**
     * Clears the pack gate and the loading state together, then asks for a menu refresh so menu
     * items depending on that gate are redrawn.
     */
    private fun releasePackGate() {
        isPackInProgress.set(false)
        _loadingState.value = LoadingState.NotLoading
        sendInvalidateMenu()
    }

    private fun showPackProgress() {
        _loadingState.value = LoadingState.Loading()
    }

    /**
     * This is re-read on every access, so the checks below always reflect the current settings.
     */
    private val settings: PackageManagementSettings
        get() = settingsProvider.getPackageManagementSettings()

    internal fun isAutoValidate(context: Context): Boolean {
        // Auto-validate comes from the stored preferences for the given context, not from
        // settingsProvider.
        val prefHelper = ErpPreferenceHelper(AndroidPreferenceHelper(context))
        return prefHelper.getAutoValidate()
    }

    internal fun isMoveMore() = settings.isEnableOverFlow

    private fun isValidateLess() = settings.isAllowValidateLess

    private fun isManualEditing() = settings.isAllowManualEditing

    private fun isUseDefaultPackage() = settings.useDefaultPackageName

    private fun isPackAllItemsSetting() = settings.packAllItems

    internal fun checkShippingInformation() = settings.checkShippingInformation

    private fun isProhibitReassigningTransfers() =
        ErpPreference.isProhibitReassigningTransfers(application)

    fun isGroupLines() = settings.isGroupLines

    fun isConfirmSourcePackage() = settings.isConfirmSourcePackage

    private fun isConfirmItemsBeforePacking() = settings.isConfirmItemsBeforePacking

    /**
     * Because this is inline, the block runs inside the caller's coroutine and may call suspend
     * functions. The finally clause brings the count back down even when the block throws or the
     * coroutine is cancelled.
     */
    private inline fun trackRequest(block: () -> Unit) {
        activeRequestCount++
        try {
            block()
        } finally {
            activeRequestCount--
        }
    }
}
