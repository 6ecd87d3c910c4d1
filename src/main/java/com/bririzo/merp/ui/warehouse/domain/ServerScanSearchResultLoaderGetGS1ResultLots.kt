/*
 * Looks up lots for scanned lot barcodes through the loader's getLots, passing only the lot
 * settings from the scan config.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.ScanRecordResult

internal suspend fun ServerScanSearchResultLoader.fetchGs1Lots(
    config: ScanSearchRecordsConfig,
    lotBarcodes: List<String>,
    productIds: Set<ErpId>
): Map<String, ScanRecordResult.Lot>? {
    // The product id set is handed to getLots as a list in the set's iteration order, and the map
    // comes back nullable.
    return getLots(config.lotConfig, lotBarcodes, productIds.toList()).getOrNull()
}
