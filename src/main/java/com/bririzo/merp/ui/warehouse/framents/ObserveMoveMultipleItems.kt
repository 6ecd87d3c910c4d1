/*
 * Routes moveMultipleItems to the fragment's collector while its view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Suspends until the view is destroyed, so run it in its own coroutine.
 */
private suspend fun InternalTransferSettingsFragment.observeMoveMultipleItems() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    viewModel.moveMultipleItems.collect(MoveMultipleItemsCollector(this@observeMoveMultipleItems))
}
