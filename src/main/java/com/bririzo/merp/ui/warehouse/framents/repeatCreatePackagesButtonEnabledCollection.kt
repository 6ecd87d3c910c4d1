/*
 * Runs collectCreatePackagesButtonEnabled while the view lifecycle is at least CREATED, and
 * restarts it on re-entry; suspends until the view lifecycle is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InternalTransferSettingsFragment.repeatCreatePackagesButtonEnabledCollection() =
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectCreatePackagesButtonEnabled()
        }
