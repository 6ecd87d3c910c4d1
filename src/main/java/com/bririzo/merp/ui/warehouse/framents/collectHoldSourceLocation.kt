/*
 * Enables or disables the select-source-location button to match every Boolean the view model's
 * holdSourceLocation flow emits, suspending while collecting.
 */
package com.bririzo.merp.ui.warehouse.framents

suspend fun InternalTransferSettingsFragment.collectHoldSourceLocation() {
                viewModel.holdSourceLocation.collect { holdSourceLocation ->
                    with(binding.selectSourceLocationButton) {
                        isEnabled = holdSourceLocation
                    }
                }
            }
