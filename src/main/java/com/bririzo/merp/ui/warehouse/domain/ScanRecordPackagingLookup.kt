/*
 * Resolves a scanned barcode to a product packaging record by delegating to the loader's
 * version-dependent packaging search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordPackagingLookup(
    loader: ServerScanSearchResultLoader,
    barcode: String,
): Try<ScanRecordResult.Packaging?> = loader.getPackaging(barcode)
