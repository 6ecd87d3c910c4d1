/*
 * Passes each changeSourceLocationEnabled value from the view model to a new
 * ChangeSourceLocationEnabledCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

private suspend fun FieldSettingsFragment.collectChangeSourceLocationEnabled() =
    viewModel.changeSourceLocationEnabled.collect(ChangeSourceLocationEnabledCollector(this))
