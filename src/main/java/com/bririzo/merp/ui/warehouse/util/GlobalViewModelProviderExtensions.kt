/*
 * Entry points to the global store: a lazy delegate that resolves a view model once per delegate,
 * and a lookup that never creates one.
 */
@file:JvmName("GlobalViewModelProviderKt")

package com.bririzo.merp.ui.warehouse.util

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.bririzo.merp.remote.dto.response.model.ErpId

@MainThread
inline fun <reified VM : ViewModel> globalViewModels(
    noinline key: (() -> ErpId?)? = null,
    noinline factoryProducer: (() -> ViewModelProvider.Factory?)? = null
): Lazy<VM> =
    object : Lazy<VM> {
        // Holds the first result, so the key and factory lambdas run only on the first access, and
        // later changes to the key are not seen.
        private var cached: VM? = null

        override val value: VM
            get() =
                cached ?: run {
                    GlobalViewModelProvider(factoryProducer?.invoke())[ViewModelKey(
                        VM::class.java,
                        key?.invoke()
                    )].also {
                        cached = it
                    }
                }

        override fun isInitialized(): Boolean = cached != null
    }

@MainThread
inline fun <reified VM : ViewModel> getGlobalViewModelOrNull(key: ErpId? = null): VM? {
    return GlobalViewModelStore[ViewModelKey(VM::class.java, key)]
}
