/*
 * Shows or hides btnCreateNew from the viewModel's allowCreatingNewPackages flow while the view
 * lifecycle is at least CREATED; the call suspends until that lifecycle is destroyed, so it needs
 * its own coroutine.
 */
package com.bririzo.merp.ui.warehouse.framents

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun InstantInventorySettingsFragment.allowCreatingNewPackagesOnCreated()=viewLifecycleOwner.repeatOnLifecycle (Lifecycle.State.CREATED) {
    viewModel.allowCreatingNewPackages.collect { allowCreatingNewPackages: Boolean ->
        binding.btnCreateNew.setVisibility(when(allowCreatingNewPackages) {
            true -> View.VISIBLE
            false -> View.GONE
        })
    }}
