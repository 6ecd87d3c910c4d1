/*
 * Bundles a picking wave with its stock pickings and their picking types.
 */
package com.bririzo.merp.ui.warehouse.model

data class PickingWaveDetailsData(
    val wave: StockPickingWave,
    val stockPickings: List<StockPicking>,
    val stockPickingTypes: List<StockPickingType>
)
