/*
 * Feeds each autofillItemQuantity value to an AutofillItemQuantityCollector for this fragment.
 */
package com.bririzo.merp.ui.warehouse.framents

private suspend fun InternalTransferSettingsFragment.collectAutofillItemQuantity() {
    viewModel.autofillItemQuantity.collect(AutofillItemQuantityCollector(this))
}
