/*
 * Reacts to a relocation result by reloading quick-info data from the settings of the location
 * captured at construction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.RelocateResult
import com.bririzo.merp.ui.warehouse.model.QuickInfoData

import kotlinx.coroutines.flow.FlowCollector

class RelocateLocationCollector(
    private val viewModel: QuickInfoViewModel,
    private val locationData: QuickInfoData.LocationData
): FlowCollector<RelocateResult> {
    override suspend fun emit(value: RelocateResult) {
        // The result value itself is ignored; every emission triggers one reload.
        viewModel.reloadData(locationData.quickInfoSettingsData)
    }

}
