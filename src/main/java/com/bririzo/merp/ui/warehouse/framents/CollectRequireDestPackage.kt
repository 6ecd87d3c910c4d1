/*
 * Passes every requireDestPackage value to a collector bound to the fragment, suspending
 * meanwhile.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectRequireDestPackage(fragment: FieldSettingsFragment) {
    fragment.viewModel.requireDestPackage.collect(collector = RequireDestPackageCheckedCollector(fragment))

}
