/*
 * Collects the multiple-boxes flow from fragment, but bound to baseFragment's view lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun repeatMultipleBoxesForOneTransferEnabledCollection(
    baseFragment: BaseWarehouseSettingsFragment,
    fragment: WarehouseSettingsFragment
) {
    // Starts the collection at CREATED, cancels it on destroy, and suspends until then.
    baseFragment.viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.CREATED,
        { multipleBoxesForOneTransferEnabledBlock(fragment) }
    )
}
