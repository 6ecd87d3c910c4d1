/*
 * Defines a suspend lookup that takes the barcode, a flag that allows GS1 handling, and a search
 * config, and returns its outcome wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanSearchResult

/**
 * Resolves a scanned value into a [ScanSearchResult].
 */
interface ScanSearchResultLoader {
    suspend fun fetch(
        barcode: String,
        gs1Allowed: Boolean,
        config: ScanSearchRecordsConfig,
    ): Try<ScanSearchResult>
}
