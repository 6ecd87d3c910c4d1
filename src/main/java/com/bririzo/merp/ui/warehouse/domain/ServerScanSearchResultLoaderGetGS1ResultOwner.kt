/*
 * Fetches the owner for a barcode through getOwner and unwraps it with getOrNull, so callers must
 * handle null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun ServerScanSearchResultLoader.fetchGs1Owner(
    barcode: String
): ScanRecordResult.Owner? {
    return getOwner(barcode).getOrNull()
}
