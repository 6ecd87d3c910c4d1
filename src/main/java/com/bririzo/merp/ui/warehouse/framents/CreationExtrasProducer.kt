/*
 * Supplies CreationExtras for building a ViewModel, trying three sources in order: a non-null
 * result from the given producer, then the owner's default extras, then an empty set.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val result = this.extrasProducer?.invoke()
        if (result != null) {
            return result
        }

        // The Lazy owner is read only after the explicit producer yielded null, so supplied extras
        // never force the owner to be resolved.
        val owner = ownerDelegate.value

        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
