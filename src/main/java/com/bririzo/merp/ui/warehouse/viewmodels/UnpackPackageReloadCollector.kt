/*
 * The emitted Unit carries no data, and each emission triggers exactly one reloadData call on the
 * wave details view model.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class UnpackPackageReloadCollector(
    private val viewModel: PickingWaveDetailsViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.reloadData()
    }

}
