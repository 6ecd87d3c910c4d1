/*
 * Passes every allowChangeDestination value to a collector bound to the fragment, suspending until
 * cancelled.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun collectAllowChangeDestination(fragment: FieldSettingsFragment) {
    fragment.viewModel.allowChangeDestination.collect(collector = AllowChangeDestinationCheckedCollector(fragment))

}
