/*
 * Passes every replaceDestLocation value to a collector bound to the fragment, suspending until
 * cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectReplaceDestLocation(fragment: FieldSettingsFragment) { fragment.viewModel.replaceDestLocation.collect(collector = 
ReplaceDestLocationCheckedCollector(fragment))
 
}
