package com.bririzo.merp.ui.warehouse.framents

suspend fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated11Block(this_FieldSettingsFragment: FieldSettingsFragment) {
    // Suspends until the flow completes or the collecting coroutine is cancelled.
    this_FieldSettingsFragment.viewModel.requireDestPackage.collect(collector = RequireDestPackageCheckedCollector(this_FieldSettingsFragment))

}
