/*
 * Passes every managePackages value to a collector bound to the fragment, suspending until
 * cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectFieldSettingsManagePackages(fragment: FieldSettingsFragment) {
    fragment.viewModel.managePackages.collect(collector = ManagePackagesCheckedCollector(fragment))

}
