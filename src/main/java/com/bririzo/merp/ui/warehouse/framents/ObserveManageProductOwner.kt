/*
 * Routes manageProductOwner to the fragment's collector while its view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collects from CREATED until DESTROYED; viewLifecycleOwner throws if no view exists yet.
 */
private suspend fun InternalTransferSettingsFragment.observeManageProductOwner() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    viewModel.manageProductOwner.collect(ManageProductOwnerCollector(this@observeManageProductOwner))
}
