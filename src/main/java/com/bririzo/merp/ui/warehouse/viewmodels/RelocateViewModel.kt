/*
 * Keeps the location and package picked in the relocate dialog as two state flows that observers
 * read, and builds the search domains for each pick. The package domain reads the current location
 * on every access, so it tracks the latest applyLocation call and passes null before any location
 * is set. The factory hands the company id to the model, which narrows the location domain.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.util.LocationType
import com.bririzo.merp.util.ErpPreference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the location and the package chosen in the relocate dialog.
 */
class RelocateViewModel(
    private val companyId: ErpId?,
) : ViewModel() {

    /**
     * Null means no location picked yet; only applyLocation writes it.
     */
    private val _location = MutableStateFlow<ErpIdPair?>(null)
    /**
     * Null means no package; applyPack sets it and clearPack resets it.
     */
    private val _pack = MutableStateFlow<StockQuantPackage?>(null)

    val location: StateFlow<ErpIdPair?>
        get() = _location

    val pack: StateFlow<StockQuantPackage?>
        get() = _pack

    /**
     * Internal locations; with a company, those of that company or of none.
     */
    val locationDomain: Array<Any>
        get() = listOfNotNull<Any>(
            OEDomain.eq("usage", LocationType.INTERNAL.value),
            companyId?.let { OEDomain.`in`("company_id", listOf(it, false)) },
        ).toTypedArray()

    /**
     * Packages with no location, at the chosen location or heading to it.
     */
    val packageDomain: Array<Any>
        get() = StockQuantPackage.getDestinationContainerDomain(null, null, _location.value?.key)

    /**
     * Read from preferences on every access, so a changed setting shows on the next read.
     */
    val packVisible: Boolean
        get() = ErpPreference.isTrackingPackage(ErpService.getInstance().application)

    fun applyLocation(location: ErpIdPair) {
        _location.value = location
    }

    fun applyPack(record: ErpRecord) {
        // Wraps the raw record so observers get a typed package.
        _pack.value = StockQuantPackage(record)
    }

    fun clearPack() {
        // Only the package is reset; the chosen location stays.
        _pack.value = null
    }

    companion object {
        @JvmStatic
        fun getFactory(companyId: ErpId?): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The cast is unchecked because of erasure, and the factory returns a
                // RelocateViewModel whatever class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    RelocateViewModel(companyId) as T
            }
    }
}
