/*
 * Collects the given fragment's confirmSourcePackageEnabled flow into a
 * ConfirmSourcePackageEnabledCollector, tied to the receiver's view lifecycle rather than the
 * fragment's.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatConfirmSourcePackageEnabledCollection(fragment: FieldSettingsFragment) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        // The block is cancelled below CREATED and rerun on return, building a fresh collector
        // each time.
        fragment.viewModel.confirmSourcePackageEnabled.collect(ConfirmSourcePackageEnabledCollector(fragment))
    }
