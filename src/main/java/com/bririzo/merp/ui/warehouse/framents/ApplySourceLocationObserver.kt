/*
 * Routes applySourceLocation values into an AvailableSourceLocationCollector, taking the lifecycle
 * from base but the view model and the collector's target from fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun observeApplySourceLocation(
    base: BaseWarehouseSettingsFragment,
    fragment: InternalTransferSettingsFragment
) {
    base.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.applySourceLocation.collect(AvailableSourceLocationCollector(fragment))
    }
}
