/*
 * Mirrors each value of the view model's holdDestinationLocationEnabled flow onto
 * holdDestinationLocation's enabled state, suspending the caller while it collects.
 */
package com.bririzo.merp.ui.warehouse.framents

internal suspend inline fun InternalTransferSettingsFragment.collectHoldDestinationLocationEnabled() {
                viewModel.holdDestinationLocationEnabled.collect { flag ->
                    with(holdDestinationLocation) { isEnabled = flag }
                }
            }
