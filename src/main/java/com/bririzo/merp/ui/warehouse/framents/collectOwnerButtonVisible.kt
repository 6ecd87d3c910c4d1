/*
 * Shows ownerButton on each true from the ownerButtonVisible flow and sets it to GONE on each
 * false.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.core.view.isVisible

internal suspend inline fun InternalTransferSettingsFragment.collectOwnerButtonVisible() {
                viewModel.ownerButtonVisible.collect { flag ->
                    with(ownerButton) { isVisible = flag }
                }
            }
