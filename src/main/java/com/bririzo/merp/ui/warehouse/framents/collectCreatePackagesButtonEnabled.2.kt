package com.bririzo.merp.ui.warehouse.framents

suspend inline fun InternalTransferSettingsFragment.collectCreatePackagesButtonEnabled() {
                // Each emission overwrites the enabled state; suspends until the flow ends.
                viewModel.createPackagesButtonEnabled.collect { flag ->
                    with(binding.createPackagesButton) { isEnabled = flag }
                }
            }
