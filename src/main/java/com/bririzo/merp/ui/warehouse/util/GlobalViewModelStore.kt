/*
 * A process-wide map from ViewModelKey to view model. Entries live until remove is called, and the
 * unsynchronized map is marked for main-thread use only.
 */
package com.bririzo.merp.ui.warehouse.util

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel

@MainThread
object GlobalViewModelStore {
    private val map = mutableMapOf<ViewModelKey<*>, ViewModel>()

    fun <T : ViewModel> put(key: ViewModelKey<T>, viewModel: T) {
        map[key] = viewModel
    }

    @Suppress("UNCHECKED_CAST")
    operator fun <T : ViewModel> get(key: ViewModelKey<T>): T? {
        return map[key] as? T
    }

    fun <T : ViewModel> remove(key: ViewModelKey<T>) {
        map.remove(key)
    }
}
