/*
 * Collects holdDestinationLocation into a HoldDestinationCheckedCollector for the fragment only
 * while base's view lifecycle is at least CREATED; dropping below that state cancels collection.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun observeHoldDestinationLocation(
    base: BaseWarehouseSettingsFragment,
    fragment: InternalTransferSettingsFragment
) {
    base.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.holdDestinationLocation.collect(HoldDestinationCheckedCollector(fragment))
    }
}
