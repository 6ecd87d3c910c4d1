/*
 * Collects managePackages in the view lifecycle scope while that lifecycle is at least CREATED,
 * stopping when the view is destroyed; call only once a view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch

fun launchFieldSettingsManagePackagesCollection(fragment: FieldSettingsFragment) = fragment.viewLifecycleOwner.lifecycleScope.launch {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        collectFieldSettingsManagePackages(fragment)

    }
}
