/*
 * Lazily resolves a StockPickingDetailsViewModel through GlobalViewModelProvider, keyed by that
 * class and an optional ErpId, and caches it. Later reads return the same instance without
 * invoking either producer again.
 */
package com.bririzo.merp.ui.warehouse.framents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel

class GlobalViewModelLazy(
    private val factoryProducer: (() -> ViewModelProvider.Factory)?,
    private val key: (() -> ErpId)?
) : Lazy<ViewModel> {

    var cached: ViewModel? = null

    /**
     * The requested type is always StockPickingDetailsViewModel, whatever ViewModel type the
     * caller expects from this Lazy.
     */
    override val value: ViewModel
        get() = cached ?: GlobalViewModelProvider(factoryProducer?.invoke()).get(
            ViewModelKey(StockPickingDetailsViewModel::class.java, key?.invoke())
        ).also { cached = it }

    override fun isInitialized(): Boolean = cached != null
}
