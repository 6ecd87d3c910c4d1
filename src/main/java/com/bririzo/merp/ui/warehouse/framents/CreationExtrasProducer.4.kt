package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer internal constructor(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner?>
) : Function0<CreationExtras?> {
    override fun invoke(): CreationExtras {
        // An explicit producer wins only when it returns non-null; otherwise the owner's defaults
        // apply.
        if (extrasProducer != null) {
            val extrasProduced = extrasProducer.invoke()
            if (extrasProduced != null) {
                return extrasProduced
            }
        }
        val owner = ownerDelegate.value
        var hasDefaultViewModelProviderFactory: HasDefaultViewModelProviderFactory? = null
        if (owner is HasDefaultViewModelProviderFactory) {
            hasDefaultViewModelProviderFactory = owner
        }
        if (hasDefaultViewModelProviderFactory != null) {
            val result = hasDefaultViewModelProviderFactory.defaultViewModelCreationExtras
            return result
        }
        // Owners without default factories get empty extras rather than null.
        val result = CreationExtras.Empty
        return result
    }
}
