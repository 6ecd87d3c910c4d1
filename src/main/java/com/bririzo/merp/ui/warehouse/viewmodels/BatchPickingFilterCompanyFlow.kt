/*
 * Adapts a flow of UI states into a flow of company lists by routing every collection through the
 * unwrapping collector.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BatchPickingFilterCompanyFlow(
	private val source: Flow<UiState<List<Company>>>
) : Flow<List<Company>> {
	override suspend fun collect(collector: FlowCollector<List<Company>>) {
		// A fresh wrapper is made on each collect call, so every subscriber triggers its own
		// collection of the source flow.
		source.collect(BatchPickingFilterCompanyCollector(collector))
	}
}
