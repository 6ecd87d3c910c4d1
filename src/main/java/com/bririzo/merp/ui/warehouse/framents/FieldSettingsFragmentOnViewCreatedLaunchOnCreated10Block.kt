package com.bririzo.merp.ui.warehouse.framents

/**
 * Suspends until the flow completes or the collecting coroutine is cancelled.
 */
suspend fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated10Block(this_FieldSettingsFragment: FieldSettingsFragment) {
    this_FieldSettingsFragment.viewModel.allowChangeDestination.collect(collector = AllowChangeDestinationCheckedCollector(this_FieldSettingsFragment))

}
