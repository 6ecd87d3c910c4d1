/*
 * Ignores the Unit values it collects and, for each one, has the view model reload the product
 * with the settings captured at construction.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateBarcodeCollector(
    private val viewModel: QuickInfoViewModel,
    private val quickInfoSettingsData: QuickInfoSettingsData
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.reloadProduct(quickInfoSettingsData)
    }
}
