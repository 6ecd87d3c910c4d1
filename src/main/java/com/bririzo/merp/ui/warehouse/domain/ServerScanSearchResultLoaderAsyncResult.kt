/*
 * Private wrapper that loads the product record for one barcode through getProduct.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

private suspend fun ServerScanSearchResultLoader.asyncResult(
    barcode: String
): Try<ScanRecordResult.Product> {
    return getProduct(barcode)
}
