/*
 * Resolves a scanned barcode to a partner record used as owner by delegating to the loader's owner
 * search.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun scanRecordOwnerLookup(
    loader: ServerScanSearchResultLoader,
    barcode: String,
): Try<ScanRecordResult.Owner?> = loader.getOwner(barcode)
