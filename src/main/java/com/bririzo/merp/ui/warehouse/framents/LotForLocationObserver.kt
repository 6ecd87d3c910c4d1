/*
 * Follows the same pattern for lotForLocation: values go to a LotForLocationCollector bound to the
 * fragment, scoped to base's view lifecycle.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun observeLotForLocation(
    base: BaseWarehouseSettingsFragment,
    fragment: InternalTransferSettingsFragment
) {
    base.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.lotForLocation.collect(LotForLocationCollector(fragment))
    }
}
