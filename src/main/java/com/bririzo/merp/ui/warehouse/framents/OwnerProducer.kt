/*
 * Wraps a lambda as a function object; each invoke calls the lambda again and caches nothing.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducer(private val producer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = producer()
}
