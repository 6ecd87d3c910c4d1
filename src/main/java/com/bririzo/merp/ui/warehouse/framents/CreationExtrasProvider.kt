/*
 * Builds the CreationExtras for a lazily created ViewModel, choosing among an optional explicit
 * producer, the owner's default extras and empty extras.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val extrasProducer: Function0<@JvmSuppressWildcards CreationExtras>?, private val ownerDelegate: Lazy<@JvmSuppressWildcards ViewModelStoreOwner> ) :
    Function0<CreationExtras> {
    /**
     * The lazy owner is read only when no producer is given; an owner without default-factory
     * support falls through to empty extras.
     */
    override fun invoke(): CreationExtras {
        // Explicit extras first, then the owner's defaults, then empty extras
        return extrasProducer?.invoke()
            ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
