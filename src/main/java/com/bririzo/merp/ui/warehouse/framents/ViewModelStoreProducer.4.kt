package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProducer internal constructor(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore?> {
    override fun invoke(): ViewModelStore {
        // Reading value resolves the lazy owner on first use only.
        return ownerDelegate.value.viewModelStore
    }
}
