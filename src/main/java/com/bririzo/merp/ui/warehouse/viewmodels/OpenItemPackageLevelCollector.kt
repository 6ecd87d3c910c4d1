/*
 * Package-level counterpart of the item-opening collector: each emitted StockPicking is ignored,
 * and an OpenItem event holding the stored package level is emitted instead. The package level is
 * passed by name, so OpenItem's other parameters keep their defaults.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingEvent

import kotlinx.coroutines.flow.FlowCollector

// Open item collector
class OpenItemPackageLevelCollector(
    private val viewModel: StockPickingDetailsViewModel,
    private val packageLevel: StockPackageLevel
): FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        viewModel._stockPickingEvent.emit(StockPickingEvent.OpenItem(packageLevel = packageLevel))
    }
}
