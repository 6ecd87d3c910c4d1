/*
 * Routes autofillItemQuantity to the fragment's collector while its view exists.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

private suspend fun InternalTransferSettingsFragment.observeAutofillItemQuantity() = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
    // Labelled this is the fragment; bare this is the coroutine scope.
    viewModel.autofillItemQuantity.collect(AutofillItemQuantityCollector(this@observeAutofillItemQuantity))
}
