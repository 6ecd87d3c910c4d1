/*
 * When a package rename emits, clears the view model's pending new package name and then reloads
 * the picking.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import kotlinx.coroutines.flow.FlowCollector

internal class PackageRenameCollector(
    private val viewModel: PackingProcessingViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        viewModel.newNameForPackage = ""
        viewModel.reloadPicking()
    }
}
