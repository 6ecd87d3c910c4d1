package com.bririzo.merp.ui.warehouse.scan.cache.ii

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.DataServiceSnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotAssembler
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.PickingScanSnapshotLoader
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotCapabilities
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotFanOut
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.load.SnapshotRemoteDataSource
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot

/**
 * Snapshot loader for Instant Inventory. Scope is a single location; the loader
 * reads the location's quants and fetches all distinct products, lots and packages
 * referenced by them.
 *
 * @property remote source of the raw remote reads.
 * @property capabilities II-specific bundle capabilities.
 * @property assembler typed-record → entity-list assembler.
 */
class InstantInventorySnapshotLoader constructor(
    private val remote: SnapshotRemoteDataSource = DataServiceSnapshotRemoteDataSource(),
    capabilities: SnapshotCapabilities = InstantInventorySnapshotCapabilities(),
    assembler: PickingScanSnapshotAssembler = PickingScanSnapshotAssembler()
) : PickingScanSnapshotLoader {

    /**
     * Built once per loader and shares the same remote source, so the quant read and the fan-out
     * reads go through one data source.
     */
    private val fanOut = SnapshotFanOut(remote, capabilities, assembler)

    override suspend fun load(scopeId: ErpId): Try<PickingScanSnapshot> {
        // Quants in the location are the roots; II has no picking.
        val quants = when (val result = readQuants(scopeId)) {
            is Try.Success -> result.value
            is Try.Error -> return result
        }
        // distinct() makes each product, lot or package fetched once even when many quants share
        // it; quants without one add nothing. No quants gives all-empty key lists, which are still
        // assembled.
        val keys = SnapshotFanOut.RootKeys(
            productIds = quants.mapNotNull { it.product?.key }.distinct(),
            lotIds = quants.mapNotNull { it.lot?.key }.distinct(),
            locationIds = emptyList(),
            packageIds = quants.mapNotNull { it.getPackage()?.key }.distinct()
        )
        return fanOut.assemble(scopeId, keys)
    }

    private suspend fun readQuants(locationId: ErpId): Try<List<StockQuantity>> {
        // Matches quants whose location_id equals the scope exactly; the domain has no condition
        // for child locations.
        val domain = listOf(OEDomain.eq("location_id", locationId))
        return when (val result = remote.readByDomain(
            "stock.quant",
            domain,
            StockQuantity.getFieldsInstantInventory().toSet()
        )) {
            is Try.Success -> try {
                // One malformed record makes the whole read fail: the exception becomes Try.Error
                // instead of escaping from load.
                Try.Success(result.value.map { StockQuantity(it) })
            } catch (e: Throwable) {
                Try.Error(e)
            }
            is Try.Error -> result
        }
    }
}
