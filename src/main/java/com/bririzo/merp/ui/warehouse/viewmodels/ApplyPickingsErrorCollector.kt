/*
 * Maps every received picking to a LoadingState.Error and forwards it, so a stream of pickings
 * becomes a stream of errors.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.util.LoadingState

import kotlinx.coroutines.flow.FlowCollector

class ApplyPickingsErrorCollector : FlowCollector<StockPicking> {
    private val collector: FlowCollector<LoadingState.Error>
    constructor(collector: FlowCollector<LoadingState.Error>) {
        this.collector = collector
    }

    override suspend fun emit(value: StockPicking) {
        // There is no filtering here: each picking yields exactly one error, whose only message
        // argument is its name.
        collector.emit(
            LoadingState.Error(
                R.string.toast_transfer_already_added,
                listOf(value.name)
            )
        )
    }
}
