/*
 * Handles destination-package results from a flow and records the result's class name on the
 * trace. It then either applies the package directly or shows a confirm dialog whose OK action
 * applies it. In both cases it asks for a new barcode scan afterwards.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.domain.ApplyDestinationPackageResult
import kotlinx.coroutines.flow.FlowCollector

internal class ApplyDestinationPackageCollector(
    private val viewModel: WarehouseTransferViewModel,
    private val trace: Trace
) : FlowCollector<ApplyDestinationPackageResult> {
    override suspend fun emit(value: ApplyDestinationPackageResult) {
        value::class.simpleName?.let { trace.putAttribute("result", it) }
        when (value) {
            is ApplyDestinationPackageResult.ConfirmAndUpdateDestinationPackage -> {
                // The dialog's OK action captures this function, so the analytics event and the
                // package apply run only after the user confirms.
                fun confirm() {
                    viewModel.analyticsEvent("set_destination_package_dialog_confirm")
                    viewModel.onDestinationPackageApplied(value.destinationPackage)
                }
                viewModel.analyticsEvent("set_destination_package_dialog")
                viewModel._warehouseTransferScreenAction.emit(
                    WarehouseTransferScreenAction.ShowConfirmDialog(
                        null, R.string.all_next_products_will_be_added to listOf(value.destinationPackage.name), R.string.ok to ::confirm
                    )
                )
            }
            is ApplyDestinationPackageResult.UpdateDestinationPackage -> viewModel.onDestinationPackageApplied(value.destinationPackage)
        }
        // This is emitted after the branch, so the confirm dialog is emitted before the scan
        // request.
        viewModel._warehouseTransferScreenAction.emit(WarehouseTransferScreenAction.ExpectedBarcodeScan)
    }
}
