/*
 * Runs groupLinesBlock while baseFragment's view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun repeatGroupLinesCollection(
    baseFragment: BaseWarehouseSettingsFragment, fragment: WarehouseSettingsFragment
) = baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Collection is cancelled when the view lifecycle is destroyed, ending this call.
    groupLinesBlock(fragment)
}
