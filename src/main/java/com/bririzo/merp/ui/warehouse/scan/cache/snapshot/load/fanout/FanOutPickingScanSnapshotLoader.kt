/*
 * Builds a picking's scan snapshot in two remote steps: one domain read of the picking's move
 * lines, wrapped as PackOperation, then a hand-off of the distinct product, lot, location and
 * package ids they reference to SnapshotFanOut, which reads and assembles the rest. An error from
 * the first read is returned at once, and no fan-out runs.
 */
package com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.fanout

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DefaultSnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotAssembler
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotFanOut
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/**
 * Reads the picking's move lines to collect the root keys, then [SnapshotFanOut]
 * assembles the snapshot. Used below Odoo 17.
 */
class FanOutPickingScanSnapshotLoader(
    private val remote: SnapshotRemoteDataSource,
    capabilities: SnapshotCapabilities = DefaultSnapshotCapabilities,
    assembler: PickingScanSnapshotAssembler = PickingScanSnapshotAssembler(),
) : PickingScanSnapshotLoader {

    /**
     * Built once from the same remote plus the constructor's capabilities and assembler, which are
     * not kept as fields.
     */
    private val fanOut = SnapshotFanOut(remote, capabilities, assembler)

    override suspend fun load(scopeId: ErpId): Try<PickingScanSnapshot> {
        // Returns the remote Try.Error unchanged.
        val operations = when (val result = readPackOperations(scopeId)) {
            is Try.Success -> result.value
            is Try.Error -> return result
        }
        // Drops null relations and deduplicates each list. Source and destination locations share
        // one list, so a move from location 8 to 8 yields one id. Package ids are merged the same
        // way.
        val roots = SnapshotFanOut.RootKeys(
            productIds = operations.mapNotNull { it.product?.key }.distinct(),
            lotIds = operations.mapNotNull { it.lot?.key }.distinct(),
            locationIds = (operations.mapNotNull { it.location?.key } +
                operations.mapNotNull { it.destination?.key }).distinct(),
            packageIds = (operations.mapNotNull { it.sourcePackage?.key } +
                operations.mapNotNull { it.destinationPackage?.key }).distinct(),
        )
        return fanOut.assemble(scopeId, roots)
    }

    private suspend fun readPackOperations(pickingId: ErpId): Try<List<PackOperation>> =
        remote.readByDomain(
            model = PackOperation.getModel(),
            domain = listOf(OEDomain.eq("picking_id", pickingId)),
            fields = MOVE_LINE_FIELDS,
        ).map { records -> records.map(::PackOperation) }

    companion object {
        // Move-line fields needed to collect the root keys.
        private val MOVE_LINE_FIELDS = setOf(
            "id", "product_id", "lot_id", "location_id", "location_dest_id",
            "package_id", "result_package_id",
        )
    }
}
