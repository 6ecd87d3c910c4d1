/*
 * Collects the given fragment's manageProductOwner flow into a ManageProductOwnerCheckedCollector
 * while the receiver's view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatFieldSettingsManageProductOwnerCollection(fragment: FieldSettingsFragment) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        // Each restart after the view falls below CREATED builds a new collector.
        fragment.viewModel.manageProductOwner.collect(ManageProductOwnerCheckedCollector(fragment))
    }
