package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<ViewModelStoreOwner> {
    /**
     * Calls the wrapped producer on every invoke; nothing is cached here.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
