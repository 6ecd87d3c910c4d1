/*
 * Resolves a scanned barcode to matching lots by passing the config's lot settings and the barcode
 * to the loader's lot search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordLotLookup(
    loader: ServerScanSearchResultLoader,
    config: ScanSearchRecordsConfig,
    barcode: String,
): Try<ScanRecordResult.Lot?> = loader.getLot(config.lotConfig, barcode)
