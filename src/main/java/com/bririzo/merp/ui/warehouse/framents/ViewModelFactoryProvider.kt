/*
 * Chooses the ViewModel factory: the lazily resolved owner's default factory when the owner offers
 * one, otherwise the given fragment's own default factory.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(private val viewModelsFragment: Fragment, private val ownerDelegate: Lazy<@JvmSuppressWildcards ViewModelStoreOwner> ) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // For example, an owner that implements only ViewModelStoreOwner yields the fragment's
        // factory.
        return (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: viewModelsFragment.defaultViewModelProviderFactory
    }
}
