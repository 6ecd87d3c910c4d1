package com.bririzo.merp.ui.warehouse.framents

/**
 * A new collector bound to this fragment is made per collection.
 */
suspend fun FieldSettingsFragmentOnViewCreatedLaunchOnCreated13Block(this_FieldSettingsFragment: FieldSettingsFragment) {
    this_FieldSettingsFragment.viewModel.managePackages.collect(collector = ManagePackagesCheckedCollector(this_FieldSettingsFragment))

}
