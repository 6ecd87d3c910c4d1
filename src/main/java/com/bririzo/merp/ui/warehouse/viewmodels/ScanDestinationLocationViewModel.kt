/*
 * Holds the destination location picked by scanning, and refuses a different location when changes
 * are not allowed. applyDestinationLocation compares the scanned record with expectedLocation
 * using ValueHelper.eq. If changes are disallowed and the two differ, it emits a one-shot toast
 * action on screenAction and leaves the state unchanged. Otherwise it stores the record in
 * destinationLocation. Instances come from the companion getFactory, which passes its arguments
 * through unchanged.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bririzo.merp.R
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.util.ValueHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ScanDestinationLocationViewModel(
    private val expectedLocation: ErpRecord,
    initialDestLocation: ErpIdPair,
    private val isAllowChangeDestLocation: Boolean,
    val domainForLocation: Array<Any>
) : ViewModel() {
    /**
     * There is no replay or buffer, so a toast emitted while nothing collects is dropped, and emit
     * suspends until every collector has received it.
     */
    private val _screenAction = MutableSharedFlow<ScanDestinationLocationScreenAction>()
    val screenAction: SharedFlow<ScanDestinationLocationScreenAction> = _screenAction
    /**
     * Stays null until a scanned location is accepted.
     */
    private val _destinationLocation = MutableStateFlow<ErpRecord?>(null)
    val destinationLocation = _destinationLocation

    val expectedDestLocationValue = MutableStateFlow(expectedLocation)
    val initialItems: ErpIdPair = initialDestLocation

    fun applyDestinationLocation(location: ErpRecord) {
        // When changes are allowed, any location is stored; otherwise only one equal to
        // expectedLocation gets through.
        if (!isAllowChangeDestLocation && !ValueHelper.eq(location, expectedLocation)) {
            viewModelScope.launch {
                _screenAction.emit(
                    ScanDestinationLocationScreenAction.ShowToast(
                        R.string.warning_cant_change_destination_location
                    ))
            }
            // Returning here keeps the previous destination after a rejected scan.
            return
        }
        _destinationLocation.update { location }
    }


    companion object {
        fun getFactory(
            expectedLocation: ErpRecord,
            initialDestLocation: ErpIdPair,
            isAllowChangeDestLocation: Boolean,
            domainForLocation: Array<Any>
        ): ViewModelProvider.Factory = ScanDestinationLocationViewModelFactory(
            expectedLocation = expectedLocation,
            initialDestLocation = initialDestLocation,
            isAllowChangeDestLocation = isAllowChangeDestLocation,
            domainForLocation = domainForLocation
        )
    }
}
