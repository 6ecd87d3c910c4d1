package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The first call resolves the lazy owner; later calls reuse that owner's store.
 */
class ViewModelStoreProducer(private val producer: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = producer.value.viewModelStore
}
