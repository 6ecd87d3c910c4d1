/*
 * Unwraps a stream of UI states into plain company lists, passing on only those states from which
 * getOrNull yields a list.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull

import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterCompanyCollector(
	private val collector: FlowCollector<List<Company>>
) : FlowCollector<UiState<List<Company>>> {
	override suspend fun emit(value: UiState<List<Company>>) {
		// Values where getOrNull gives null are dropped silently, so the downstream collector
		// never receives a placeholder or empty list for them.
		value.getOrNull()?.let { collector.emit(it) }
	}
}
