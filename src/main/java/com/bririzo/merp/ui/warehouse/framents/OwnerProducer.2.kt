package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

private class OwnerProducer internal constructor(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner {
        // Calls the wrapped producer on every invocation; results are not cached.
        return ownerProducer.invoke()
    }
}
