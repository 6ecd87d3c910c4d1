/*
 * Sets buttonsRow and tilCountedPackages visible or gone from the viewModel's
 * packageButtonsVisible flow while the view lifecycle is at least CREATED, suspending until it is
 * destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InstantInventorySettingsFragment.packageButtonsVisibleOnCreated()=viewLifecycleOwner.repeatOnLifecycle (Lifecycle.State.CREATED) {
    viewModel.packageButtonsVisible.collect { packageButtonsVisible: Boolean ->
        binding.buttonsRow.setVisibility(when(packageButtonsVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        })
        // managePackagesOnCreated writes this same view, so the later emission from either flow
        // wins.
        binding.tilCountedPackages.setVisibility(when(packageButtonsVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        })
    }}
