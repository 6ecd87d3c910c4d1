/*
 * Lists two scan modes: scanning a stock picking or a location.
 */
package com.bririzo.merp.ui.warehouse.framents

enum class CreateWaveScanMode {
    SCAN_STOCK_PICKING,
    SCAN_LOCATION;
}
