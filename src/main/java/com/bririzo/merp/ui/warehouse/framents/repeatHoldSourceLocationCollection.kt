/*
 * Collects holdSourceLocation while the view lifecycle is at least CREATED, and restarts
 * collection whenever that state is re-entered.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InternalTransferSettingsFragment.repeatHoldSourceLocationCollection() =
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectHoldSourceLocation()
        }
