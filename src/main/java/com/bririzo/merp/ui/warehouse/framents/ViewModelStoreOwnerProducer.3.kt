package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Calls ownerProducer on every invocation; nothing is cached here.
 */
class ViewModelStoreOwnerProducer (private val ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStoreOwner {
    override operator fun invoke(): ViewModelStoreOwner = ownerProducer()
}
