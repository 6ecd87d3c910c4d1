/*
 * Converts each emitted list of scanned items into a full PickingWaveCreationScreenState and
 * forwards it. The scan mode comes from the view model for that list. The wave creation mode and
 * list type are read from the view model on every emission.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.R
import com.bririzo.merp.ui.warehouse.framents.CreateWaveScanMode
import com.bririzo.merp.ui.warehouse.framents.CreateWaveScanMode.SCAN_LOCATION
import com.bririzo.merp.ui.warehouse.framents.CreateWaveScanMode.SCAN_STOCK_PICKING
import com.bririzo.merp.ui.warehouse.framents.PickingWaveCreationScreenState
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode.MODE_BATCH_PICKING
import com.bririzo.merp.ui.warehouse.framents.WaveCreationMode.MODE_PICKING_WAVE
import com.bririzo.merp.ui.warehouse.util.ListType

import kotlinx.coroutines.flow.FlowCollector

class ScanStateCollector : FlowCollector<List<Any?>> {
    private val collector: FlowCollector<PickingWaveCreationScreenState>
    private val model: PickingWaveCreationViewModel

    constructor(
        collector: FlowCollector<PickingWaveCreationScreenState>,
        model: PickingWaveCreationViewModel
    ) {
        this.collector = collector
        this.model = model
    }

    override suspend fun emit(value: List<Any?>) {
        val mode: CreateWaveScanMode = model.getScanMode(value)
        // This is true in picking-wave mode whatever the scan mode is, and otherwise only when
        // scanning locations; it fills two flags.
        val showStartPickingWave =
            model.waveCreationMode == MODE_PICKING_WAVE || mode == SCAN_LOCATION
        // The arguments are positional, so their order must match the state constructor. The first
        // two flags hold only for an empty list, and the third and fifth only for a non-empty one.
        val state = PickingWaveCreationScreenState(
            value.isEmpty(),
            value.isEmpty(),
            !value.isEmpty(),
            showStartPickingWave,
            !value.isEmpty(),
            showStartPickingWave,
            mode != SCAN_STOCK_PICKING,
            mode == SCAN_STOCK_PICKING,
            when {
                // Only batch picking while scanning locations asks for a box scan; every other
                // case shows the picking prompt.
                model.waveCreationMode == MODE_BATCH_PICKING && mode == SCAN_LOCATION ->
                    R.string.scan_box_message
                else -> R.string.title_scan_picking_or_so
            },
            when {
                // The cluster list type takes precedence over the creation mode. Batch-picking
                // mode also gets the cluster label.
                model.listType == ListType.CLUSTER_PICKING -> R.string.create_cluster_picking
                model.waveCreationMode == MODE_BATCH_PICKING -> R.string.create_cluster_picking
                else -> R.string.create_batch_picking
            },
            when {
                // Null outside batch picking.
                model.waveCreationMode == MODE_BATCH_PICKING -> R.string.title_scan_picking_or_so
                else -> null
            }
        )
        collector.emit(state)
    }
}
