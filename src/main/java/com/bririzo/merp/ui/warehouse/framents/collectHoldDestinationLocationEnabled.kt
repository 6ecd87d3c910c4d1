package com.bririzo.merp.ui.warehouse.framents

suspend inline fun InternalTransferSettingsFragment.collectHoldDestinationLocationEnabled() {
                // The latest emitted flag wins; false disables the destination location button.
                viewModel.holdDestinationLocationEnabled.collect { flag ->
                    with(binding.selectDestLocationButton) { isEnabled = flag }
                }
            }
