/*
 * Fetches the packaging for a barcode through getPackaging and unwraps it with getOrNull, so
 * callers must handle null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun ServerScanSearchResultLoader.fetchGs1Packaging(barcode: String):
        ScanRecordResult.Packaging? {
    return getPackaging(barcode).getOrNull()
}
