/*
 * Lazily obtains a StockPickingDetailsViewModel through GlobalViewModelProvider, keyed by that
 * view model class plus an optional ErpId, and caches the first result.
 */
package com.bririzo.merp.ui.warehouse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.util.GlobalViewModelProvider
import com.bririzo.merp.ui.warehouse.util.ViewModelKey
import com.bririzo.merp.ui.warehouse.viewmodels.StockPickingDetailsViewModel

public class GlobalViewModelLazy(
    private val factoryProducer: (() -> ViewModelProvider.Factory?)? = null,
    private val key: (() -> ErpId?)? = null ) : Lazy<ViewModel> {
    var cached: ViewModel? = null

    public override val value: ViewModel
        get() {
            // The factory and key producers run only on the first access; after that the cached
            // instance is returned even if the key would now differ.
            var viewModel = cached
            if (viewModel == null) {
                val factory = factoryProducer?.invoke()
                val vmProvider = GlobalViewModelProvider(factory)

                viewModel = vmProvider.get(ViewModelKey(StockPickingDetailsViewModel::class.java, key?.invoke()))
                cached = viewModel
            }
            return viewModel
        }

    public override fun isInitialized(): Boolean = cached != null
}
