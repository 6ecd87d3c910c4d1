/*
 * Delegates to the wrapped producer on each call; it stores no owner itself, so each call asks the
 * producer again.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: Function0<@JvmSuppressWildcards ViewModelStoreOwner> ) :
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
