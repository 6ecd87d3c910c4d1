package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/** Collects the show-print-attachments flag while the view lifecycle is at least CREATED. */
suspend fun BaseWarehouseSettingsFragment.repeatShowPrintAttachmentsCollection(fragment: WarehouseSettingsFragment) {
    // Suspends until the view is destroyed, then the collection is cancelled with it.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
        fragment.viewModel.showPrintAttachments.collect(ShowPrintAttachmentsCollector(fragment))
    }
}
