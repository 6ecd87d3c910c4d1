/*
 * A closed set of serial-button states: two carry no data and three carry the collected pack
 * operations and serial-number strings, so a when over them can be exhaustive without an else
 * branch.
 */
package com.bririzo.merp.ui.warehouse.model

sealed interface SerialButtonState {
    data object LotEnabled: SerialButtonState
    data object NeedScanSerial: SerialButtonState
    data class ApplyDefaultLotsAndNotSourceLocationWasChanged(
        val collectedSerialNumber: List<PackOperation>,
        val allSerialNumberString: String,
        val processedSerialNumberString: String
    ): SerialButtonState
    data class ProductWasSet(
        val collectedSerialNumber: List<PackOperation>,
        val allSerialNumberString: String,
        val processedSerialNumberString: String,
        val availableQty: Float,
        val isApplyDefaultLots: Boolean
    ): SerialButtonState
    /**
     * presetSn defaults to null, so callers may leave it out.
     */
    data class PackOperationWasSet(
        val collectedSerialNumber: List<PackOperation>,
        val processedSerialNumberString: String,
        val processedSerials: Int,
        val presetSn: String? = null,
        val availableQty: Float,
        val isChangeLots: Boolean
    ): SerialButtonState
}
