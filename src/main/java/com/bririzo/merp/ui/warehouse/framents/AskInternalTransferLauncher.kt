/*
 * Forwards askInternalTransfer values from the view model to an AskInternalTransferCollector for
 * as long as the base fragment's view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Called from onViewCreated
class AskInternalTransferLauncher(private val baseFragment: BaseWarehouseSettingsFragment, private val fragment: InternalTransferSettingsFragment) {
   suspend fun start() {
        baseFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            fragment.viewModel.askInternalTransfer.collect(AskInternalTransferCollector(fragment))
        }
    }
}
