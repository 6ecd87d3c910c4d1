/*
 * Fetches the package for a barcode through getPackage and unwraps it with getOrNull, so callers
 * must handle null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun ServerScanSearchResultLoader.fetchGs1Package(
    barcode: String
): ScanRecordResult.Package? {
    return getPackage(barcode).getOrNull()
}
