/*
 * Keeps the owner-button visibility collection active while the view lifecycle is at least
 * CREATED, and restarts it on re-entry.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InternalTransferSettingsFragment.repeatOwnerButtonVisibleCollection() =
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
            collectOwnerButtonVisible()
        }
