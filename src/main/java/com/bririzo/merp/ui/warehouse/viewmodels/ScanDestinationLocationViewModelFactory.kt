/*
 * Builds ScanDestinationLocationViewModel from the four values captured at construction, whatever
 * class is requested.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord

internal class ScanDestinationLocationViewModelFactory(
    private val expectedLocation: ErpRecord,
    private val initialDestLocation: ErpIdPair,
    private val isAllowChangeDestLocation: Boolean,
    private val domainForLocation: Array<Any>
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: create returns this view model type for any modelClass, so a request
     * for another class is not caught here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ScanDestinationLocationViewModel(
            expectedLocation = expectedLocation,
            initialDestLocation = initialDestLocation,
            isAllowChangeDestLocation = isAllowChangeDestLocation,
            domainForLocation = domainForLocation
        )
                as T
    }
}
