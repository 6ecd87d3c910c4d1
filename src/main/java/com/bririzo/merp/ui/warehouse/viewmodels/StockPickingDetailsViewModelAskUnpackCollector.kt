/*
 * Turns each emitted stock picking into a request to show the unpack-package dialog. The dialog's
 * confirm callback unpacks the package level given at construction and then reloads the picking
 * with its operations. The emitted picking itself is not read.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import androidx.lifecycle.viewModelScope

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.analytics.Events
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.StockPickingEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class StockPickingDetailsViewModelAskUnpackCollector(
    private val model: StockPickingDetailsViewModel,
    private val stockPackageLevel: StockPackageLevel
) : FlowCollector<StockPicking> {
    override suspend fun emit(value: StockPicking) {
        model._stockPickingEvent.emit(StockPickingEvent.ShowUnpackPackageDialog({
            Events.eventPickingDetails("unpackPackage")
            // The unpack runs on the IO dispatcher inside the view model's scope, so it is
            // cancelled along with the view model. Only a successful result triggers the reload;
            // any other result leaves the shown picking as it was.
            model.viewModelScope.launch(Dispatchers.IO) {
                val result = model.stockPickingDetailsRepository.unpackPackage(stockPackageLevel)
                if (result is Try.Success) {
                    result.value
                    model.reloadPickingWithOperations()
                }
            }
        }))
    }
}
