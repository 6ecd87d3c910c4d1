package com.bririzo.merp.ui.warehouse.framents

/**
 * Collection suspends here until the flow completes or is cancelled.
 */
suspend fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated12Block(this_FieldSettingsFragment: FieldSettingsFragment) { this_FieldSettingsFragment.viewModel.replaceDestLocation.collect(collector = 
ReplaceDestLocationCheckedCollector(this_FieldSettingsFragment))
 
}
