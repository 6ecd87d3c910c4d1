/*
 * Builds the state filter rows, each pairing a wave state and its resource value with whether it
 * is selected.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.util.StockPickingWaveState

/**
 * Order is fixed as DRAFT, RUNNING, DONE; a null set marks all three unselected, and states
 * outside these three are ignored, e.g. selected {DONE} gives false, false, true.
 */
internal fun stateFilterItems(selected: Set<StockPickingWaveState>?): List<Triple<StockPickingWaveState, Int, Boolean>> = listOf(
	Triple(
		StockPickingWaveState.DRAFT,
		StockPickingWaveState.DRAFT.resource,
		selected?.contains(StockPickingWaveState.DRAFT) == true,
	),
	Triple(
		StockPickingWaveState.RUNNING,
		StockPickingWaveState.RUNNING.resource,
		selected?.contains(StockPickingWaveState.RUNNING) == true,
	),
	Triple(
		StockPickingWaveState.DONE,
		StockPickingWaveState.DONE.resource,
		selected?.contains(StockPickingWaveState.DONE) == true,
	),
)
