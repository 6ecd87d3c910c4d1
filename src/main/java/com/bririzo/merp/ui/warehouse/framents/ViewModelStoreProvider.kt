/*
 * Returns the ViewModelStore of the owner behind the lazy delegate; reading the delegate's value
 * resolves that owner if it is not yet resolved.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerDelegate: Lazy<@JvmSuppressWildcards ViewModelStoreOwner> ) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val storeOwner=ownerDelegate.value
        return storeOwner.viewModelStore
    }
}
