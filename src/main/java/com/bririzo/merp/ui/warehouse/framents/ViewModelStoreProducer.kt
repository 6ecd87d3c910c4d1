/*
 * Returns the ViewModelStore of the owner. The Lazy computes the owner on the first call and
 * reuses it on later calls.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class ViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
