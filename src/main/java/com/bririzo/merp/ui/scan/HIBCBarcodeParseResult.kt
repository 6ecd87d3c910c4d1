/*
 * Pairs parsed HIBC primary data with optional secondary data.
 */
package com.bririzo.merp.ui.scan

data class HIBCBarcodeParseResult(
    val primaryData: HIBCPrimaryData,
    val secondaryData: HIBCSecondaryData?
)
