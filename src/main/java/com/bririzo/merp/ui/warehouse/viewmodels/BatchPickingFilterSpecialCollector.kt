/*
 * Unwraps UI states carrying picking types, forwarding each list from getOrNull to the wrapped
 * collector and skipping states that yield null.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull

import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterSpecialCollector(
	private val collector: FlowCollector<List<StockPickingType>>
) : FlowCollector<UiState<List<StockPickingType>>> {
	override suspend fun emit(value: UiState<List<StockPickingType>>) {
		// Nothing is emitted for skipped states, so collectors downstream keep their last received
		// list rather than seeing a clear.
		value.getOrNull()?.let { types ->
			collector.emit(types)
		}
	}
}
