/*
 * Emits each unpack result into the view model's _unpackState, then applies the package given at
 * construction with its settings.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.domain.UnpackResult
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import kotlinx.coroutines.flow.FlowCollector

internal class UnpackCollector(
    private val viewModel: QuickInfoViewModel,
    private val pack: StockQuantPackage,
    private val quickInfoSettingsData: QuickInfoSettingsData
) : FlowCollector<UnpackResult> {
    override suspend fun emit(value: UnpackResult) {
        viewModel._unpackState.emit(value)

        // Runs only after the emit above returns, and for every collected value, always with the
        // same package id and settings.
        viewModel.applyPackage(pack.id, quickInfoSettingsData)
    }
}
