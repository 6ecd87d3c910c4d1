/*
 * Passes each value of the view model's allowChangeDestination flow to a checked collector built
 * for the same fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

/**
 * Collection of allow change destination setting.
 */
internal class AllowChangeDestinationCollection(
    private val fragment: FieldSettingsFragment
) {

    suspend fun collect() {
        fragment.viewModel.allowChangeDestination.collect(
            AllowChangeDestinationCheckedCollector(fragment)
        )
    }
}
