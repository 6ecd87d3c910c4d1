/*
 * Turns raw record lists into a PickingScanSnapshot for one scope, removing duplicates and
 * stamping the load time.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.time.MonotonicClock
import com.bririzo.merp.util.time.SystemMonotonicClock

class PickingScanSnapshotAssembler(
    private val clock: MonotonicClock = SystemMonotonicClock,
) {
    /**
     * distinct keeps each record's first occurrence in order, so products [A, B, A] become [A, B];
     * loadedAt is read when assembly runs, after the records have been gathered.
     */
    fun assemble(scopeId: ErpId, records: SnapshotRecords): PickingScanSnapshot = PickingScanSnapshot(
        scopeId = scopeId,
        products = records.products.distinct(),
        lots = records.lots.distinct(),
        locations = records.locations.distinct(),
        packages = records.packages.distinct(),
        barcodes = records.barcodes.distinct(),
        vendors = records.vendors.distinct(),
        loadedAt = clock.elapsedMs(),
    )
}
