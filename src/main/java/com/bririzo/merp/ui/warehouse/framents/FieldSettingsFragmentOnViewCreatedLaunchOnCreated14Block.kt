package com.bririzo.merp.ui.warehouse.framents

/**
 * Suspends this coroutine until ventorEntirePackage completes or collection is cancelled.
 */
suspend fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated14Block(this_FieldSettingsFragment: FieldSettingsFragment) { this_FieldSettingsFragment.viewModel.ventorEntirePackage.collect(collector = 
VentorEntirePackageCheckedCollector(this_FieldSettingsFragment))
 
}
