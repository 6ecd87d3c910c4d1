/*
 * Pipes allowMoveMore from the view model into a collector bound to the fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun observeAllowMoveMore(
    base: BaseWarehouseSettingsFragment,
    fragment: InternalTransferSettingsFragment
) {
    // Suspends until the view lifecycle is destroyed, so launch this call in a separate coroutine.
    base.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.allowMoveMore.collect(AllowMoveMoreCollector(fragment))
    }
}
