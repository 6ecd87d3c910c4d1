package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Fallback order: caller's extras, then the owner's default extras, then CreationExtras.Empty.
 */
class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras
{
    override fun invoke(): CreationExtras {
        val nnExtrasProducer = extrasProducer
        if(nnExtrasProducer != null) {
            val extras = nnExtrasProducer.invoke()

            if(extras != null) {
                return extras
            }
        }

        // An owner without a default factory contributes no extras.
        return (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
