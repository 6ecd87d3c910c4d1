package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {
    /**
     * Calls through on every invoke, so any caching is up to the wrapped producer.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
