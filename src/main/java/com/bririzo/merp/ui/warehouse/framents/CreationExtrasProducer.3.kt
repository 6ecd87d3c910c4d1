package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProducer(
    private val producer: (() -> CreationExtras)?,
    private val ownerProducer: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    /**
     * Fallback order: explicit producer, then the owner's default extras, then
     * CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras = producer?.invoke()
        ?: (ownerProducer.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
