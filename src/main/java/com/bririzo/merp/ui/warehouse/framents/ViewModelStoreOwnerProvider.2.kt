package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * Calls ownerProducer on every invoke, so the owner is not cached here.
 */
class ViewModelStoreOwnerProvider(
    private val ownerProducer: Function0<ViewModelStoreOwner>,
) : Lambda<ViewModelStoreOwner>(0),
    Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
