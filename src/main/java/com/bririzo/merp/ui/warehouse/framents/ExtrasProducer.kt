/*
 * Works as a function that returns the CreationExtras used when creating a ViewModel.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * The lazy owner is resolved only when no producer is given or the producer returns null. An
     * owner without a default factory then yields Empty.
     */
    override fun invoke(): CreationExtras {
        // Explicit extras first, then the owner's defaults, then empty extras
        return extrasProducer?.invoke() ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
    }
}
