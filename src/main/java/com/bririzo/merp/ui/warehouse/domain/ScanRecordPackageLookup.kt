/*
 * Resolves a scanned barcode to a package whose name equals it, by delegating to the loader's
 * package search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordPackageLookup(
    loader: ServerScanSearchResultLoader,
    barcode: String,
): Try<ScanRecordResult.Package?> = loader.getPackage(barcode)
