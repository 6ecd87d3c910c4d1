/*
 * Keeps the hold-destination collection running only while the view lifecycle is CREATED or later,
 * and restarts it on each re-entry.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InternalTransferSettingsFragment.repeatHoldDestinationLocationEnabledCollection() =
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectHoldDestinationLocationEnabled()
        }
