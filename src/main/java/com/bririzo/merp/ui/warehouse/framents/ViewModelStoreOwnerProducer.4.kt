package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: () -> Any?) : (() -> ViewModelStoreOwner) {
    /**
     * The producer must yield a ViewModelStoreOwner; anything else, including null, throws.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
