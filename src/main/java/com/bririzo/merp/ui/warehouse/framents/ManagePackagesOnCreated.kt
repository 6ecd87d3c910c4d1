/*
 * Drives the visibility of both tilCountedPackages and buttonsRow from the viewModel's
 * managePackages flow while the view lifecycle is at least CREATED.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InstantInventorySettingsFragment.managePackagesOnCreated()=viewLifecycleOwner.repeatOnLifecycle (Lifecycle.State.CREATED) {
    viewModel.managePackages.collect { managePackages: Boolean ->
        binding.tilCountedPackages.setVisibility(when(managePackages) {
            true -> View.VISIBLE
            false -> View.GONE
        })
        // packageButtonsVisibleOnCreated also sets buttonsRow, so whichever of the two flows emits
        // last decides its state.
        binding.buttonsRow.setVisibility(when(managePackages) {
            true -> View.VISIBLE
            false -> View.GONE
        })
    }}
