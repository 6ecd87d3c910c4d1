package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingItemsData
import com.bririzo.merp.ui.warehouse.repositories.StockPickingDetailsRepository
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd
import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEndReason
import com.bririzo.merp.ui.warehouse.teammode.ui.TEAM_MODE_END_STATE_READ_TIMEOUT
import com.bririzo.merp.ui.warehouse.teammode.ui.TeamModeLineNavigation
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeLineNavigationOf
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeQuantityEditSession
import com.bririzo.merp.ui.warehouse.teammode.ui.teamModeSessionEndNotice
import com.bririzo.merp.ui.warehouse.teammode.ui.concernsPicking
import com.bririzo.merp.util.LoadingState
import com.bririzo.merp.util.StockPickingEvent
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.ValueHelper
import com.bririzo.merp.util.collectUiState
import com.bririzo.merp.util.getOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class StockPickingDetailsViewModel(
    private val stockPickingDetailsRepository: StockPickingDetailsRepository
    ) : ViewModel() {

    private val _stockPickingItemsData = MutableStateFlow<UiState<StockPickingItemsData>>(UiState.Loading)
    /**
     * No replay buffer: an event emitted while nothing collects is dropped.
     */
    private val _stockPickingEvent = MutableSharedFlow<StockPickingEvent>()
    private var openItemByScannedCode: String? = null
    private val _loadingState = MutableStateFlow<LoadingState>(LoadingState.Idle)

    fun openItem(packOperation: PackOperation) {
        viewModelScope.launch {
            // The open event is emitted only from collectUiState's block after the assignment
            // call, with progress reported through _loadingState.
            assignUserIfNeeded()
                .collectUiState(_loadingState) {
                    _stockPickingEvent.emit(StockPickingEvent.OpenPackOperation(packOperation))
                }
        }
    }

    fun openItem(packageLevel: StockPackageLevel) {
        viewModelScope.launch {
            assignUserIfNeeded()
                .collectUiState(_loadingState) {
                    _stockPickingEvent.emit(StockPickingEvent.OpenPackageLevel(packageLevel))
                }
        }
    }

    fun openTeamModeLine(
        moveId: Long
    ) {
        val listItems = _stockPickingItemsData.value.getOrNull()?.stockPickingListItems
        // With no loaded items there is no line to look up, so startTransfer is used instead.
        if (listItems == null) {
            startTransfer()
            return
        }
        when (val navigation = teamModeLineNavigationOf(moveId, listItems)) {
            is TeamModeLineNavigation.OpenLine -> openItem(navigation.listItem)
            TeamModeLineNavigation.AlreadyPicked -> showMessage(R.string.team_mode_line_already_picked)
            TeamModeLineNavigation.NotFound -> {
                showMessage(R.string.team_mode_line_unavailable)
                // The move is not in the current list, so the list is reloaded after the message.
                reloadPickingWithOperations()
            }
        }
    }

    suspend fun onTeamModeSessionEnd(end: TeamModeSessionEnd) {
        val picking = getPickingValue()
        val concernsThisPicking = concernsPicking(
            end = end,
            displayedPickingId = picking.id?.longValue(),
            quantityEditSession = teamModeQuantityEditSession(picking)
        )
        // A session end for another picking emits nothing and leaves the screen open.
        if (!concernsThisPicking) return
        val validationFinished = transferWasValidated(end.reason)
        val notice = teamModeSessionEndNotice(end, validationFinished)
        // The notice is emitted before LeaveForPickingList so it is queued ahead of the
        // navigation.
        _stockPickingEvent.emit(
            notice.initiatorName?.let { name ->
                StockPickingEvent.Message(notice.textRes, name)
            } ?: StockPickingEvent.Message(notice.textRes)
        )
        _stockPickingEvent.emit(StockPickingEvent.LeaveForPickingList)
    }

    private suspend fun transferWasValidated(end: TeamModeSessionEndReason): Boolean {
        if (end != TeamModeSessionEndReason.FINISHED) return false
        // Only a FINISHED end triggers a server read, of just the "state" field. A timeout (null
        // from withTimeoutOrNull) or a Try.Error both count as not validated.
        return withTimeoutOrNull(TEAM_MODE_END_STATE_READ_TIMEOUT) {
            when (val response = stockPickingDetailsRepository.loadPicking(getPickingValue().id, setOf("state"))) {
                is Try.Success -> response.unwrap().isDone()
                is Try.Error -> false
            }
        } == true
    }

    private fun showMessage(resId: Int) {
        // emit suspends, so it is launched here for non-suspending callers.
        viewModelScope.launch {
            _stockPickingEvent.emit(StockPickingEvent.Message(resId))
        }
    }

    fun getProductIdFromMatchedOperation(): ScanSearchData? {

        // Without a scanned code there is nothing to match.
        if (ValueHelper.isEmpty(openItemByScannedCode)) return null

        val listItems = _stockPickingItemsData.value.getOrNull() ?: return null

        // Only items with a pack operation id or a package level can match.
        val filteredListItems = listItems.stockPickingListItems.operationsToPick.filter { it.packOperation?.id != null || it.packageLevel != null }
        if (filteredListItems.isEmpty()) return null

        val matchedPackOperations = filteredListItems
            .mapNotNull { it.packOperation }
            .find { it.sourcePackage?.value == openItemByScannedCode || it.destinationPackage?.value == openItemByScannedCode }

        val matchedPackageLevels = filteredListItems
            .mapNotNull { it.packageLevel }
            .find { it.`package`?.value == openItemByScannedCode }


        // A pack operation match by source or destination package wins over a package level match.
        return if (matchedPackOperations != null) {
            ScanSearchData(product = matchedPackOperations.product)
        } else {
            if (matchedPackageLevels != null) {
                ScanSearchData(packageObj = matchedPackageLevels.`package`)
            } else {
                null
            }
        }
    }
}
