/*
 * Resolves a scanned barcode to matching stock locations by passing the config's location settings
 * and the barcode to the loader's location search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordLocationLookup(
    loader: ServerScanSearchResultLoader,
    config: ScanSearchRecordsConfig,
    barcode: String,
): Try<ScanRecordResult.Location?> =
    loader.getLocation(config.locationConfig, barcode)
