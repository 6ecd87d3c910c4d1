/*
 * Passes every ventorEntirePackage value to a collector bound to the fragment, suspending until
 * cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectVentorEntirePackage(fragment: FieldSettingsFragment) { fragment.viewModel.ventorEntirePackage.collect(collector = 
VentorEntirePackageCheckedCollector(fragment))
 
}
