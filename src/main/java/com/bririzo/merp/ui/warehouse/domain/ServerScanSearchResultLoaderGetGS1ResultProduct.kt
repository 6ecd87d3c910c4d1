/*
 * Fetches the product for a barcode through getProduct and unwraps it with getOrNull, so callers
 * must handle null.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun ServerScanSearchResultLoader.fetchGs1Product(barcode: String):
        ScanRecordResult.Product? {
    return getProduct(barcode).getOrNull()
}
