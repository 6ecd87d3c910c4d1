/*
 * Collects allowChangeDestination in the view lifecycle scope while that lifecycle is at least
 * CREATED, stopping when the view is destroyed; needs an existing view.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun launchAllowChangeDestinationCollection(fragment: FieldSettingsFragment) = fragment.viewLifecycleOwner.lifecycleScope.launch {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectAllowChangeDestination(fragment)

    }
}
