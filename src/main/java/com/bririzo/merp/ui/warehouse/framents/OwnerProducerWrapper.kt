/*
 * Wraps a lambda that produces a ViewModelStoreOwner. Each call runs it again, so no owner is
 * cached.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerWrapper(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {

    override fun invoke() = ownerProducer.invoke()
}
