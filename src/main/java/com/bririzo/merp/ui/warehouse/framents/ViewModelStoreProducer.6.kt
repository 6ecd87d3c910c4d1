package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>): () -> ViewModelStore {
    /**
     * The first call resolves the lazy owner, which is then fixed for later calls.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
