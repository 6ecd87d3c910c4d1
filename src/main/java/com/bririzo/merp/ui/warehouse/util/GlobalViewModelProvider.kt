/*
 * Returns the stored view model for a key or, on a miss, creates one with the factory and stores
 * it; with neither, it throws IllegalStateException.
 */
package com.bririzo.merp.ui.warehouse.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GlobalViewModelProvider(private val factory: ViewModelProvider.Factory? = null) {
    operator fun <T : ViewModel> get(viewModelKey: ViewModelKey<T>): T {
        return GlobalViewModelStore[viewModelKey]
            ?: factory?.create(viewModelKey.klass)?.also {
                GlobalViewModelStore.put(viewModelKey, it)
            } ?: throw IllegalStateException()
    }
}
