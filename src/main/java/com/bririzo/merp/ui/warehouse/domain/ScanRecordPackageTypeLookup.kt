/*
 * Resolves a scanned barcode to package types matching by name or barcode, by delegating to the
 * loader's package-type search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordPackageTypeLookup(
    loader: ServerScanSearchResultLoader,
    barcode: String,
): Try<ScanRecordResult.PackageType?> = loader.getPackageType(barcode)
