/*
 * Toggles tilOwner from the viewModel's manageOwner flow, restarting collection each time the view
 * lifecycle reaches CREATED and suspending the caller until it is destroyed.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InstantInventorySettingsFragment.manageOwnerOnCreated()=viewLifecycleOwner.repeatOnLifecycle (Lifecycle.State.CREATED) {
    viewModel.manageOwner.collect { manageOwner: Boolean ->
        binding.tilOwner.setVisibility(when(manageOwner) {
            true -> View.VISIBLE
            false -> View.GONE
        })
    }}
