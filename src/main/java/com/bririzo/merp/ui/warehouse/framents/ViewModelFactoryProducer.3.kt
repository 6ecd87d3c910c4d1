package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelFactoryProducer internal constructor(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner?>
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        var hasDefaultViewModelProviderFactory: HasDefaultViewModelProviderFactory? = null
        if (owner is HasDefaultViewModelProviderFactory) {
            hasDefaultViewModelProviderFactory = owner
        }
        // Prefer the owner's own default factory when it supplies one.
        if (hasDefaultViewModelProviderFactory != null) {
            val result = hasDefaultViewModelProviderFactory.defaultViewModelProviderFactory
            if (result != null) {
                return result
            }
        }
        // Falls back to this fragment's factory when the owner provides no default factory or
        // returns null.
        return thisViewModels.getDefaultViewModelProviderFactory()
    }
}
