/*
 * Reruns collectVentorEntirePackage for the fragment whenever the receiver's view lifecycle
 * reaches CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun BaseWarehouseSettingsFragment.repeatVentorEntirePackageCollection(fragment: FieldSettingsFragment) =
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        // The call is cancelled and restarted with the view lifecycle.
        collectVentorEntirePackage(fragment)
    }
