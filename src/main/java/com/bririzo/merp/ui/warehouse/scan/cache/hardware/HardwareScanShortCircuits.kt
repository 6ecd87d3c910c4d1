package com.bririzo.merp.ui.warehouse.scan.cache.hardware

import android.content.Context
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.scan.cache.policy.ScanCachePolicyProvider
import com.bririzo.merp.ui.warehouse.util.StockPickingZone
import kotlin.jvm.JvmStatic

/**
 * Factories for the local-scan short-circuits, so callers route through these instead of
 * constructing [DefaultSnapshotScanShortCircuit] themselves.
 */
object HardwareScanShortCircuits {

    /**
     * Short-circuit for a warehouse transfer: the active gate comes from
     * [ScanCachePolicyProvider]; lots are narrowed to the current product and, when known, the
     * company, and locations to the warehouse when known.
     */
    @JvmStatic
    fun forWarehouseTransfer(
        context: Context,
        scanContext: WarehouseTransferScanContext,
    ): SnapshotScanShortCircuit = DefaultSnapshotScanShortCircuit(
        scopeId = scanContext.pickingId,
        zone = scanContext.zone,
        policy = ScanCachePolicyProvider.create(context),
        filters = ScanRecordFilters {
            // A lot must match the current product and, when companyId is non-null, that company
            // too; a null company accepts any company.
            lots = lotForProduct(scanContext.currentProductId)
                .and(scanContext.companyId?.let(::lotForCompany) ?: ScanRecordFilter.acceptAll())
            // A null warehouseId leaves locations unfiltered.
            locations = scanContext.warehouseId?.let(::locationInWarehouse) ?: ScanRecordFilter.acceptAll()
        },
    )

    /**
     * Short-circuit for a packing picking: the scope is the picking's id in the
     * [StockPickingZone.PACKING] zone, with no lot or location narrowing.
     */
    @JvmStatic
    fun forPacking(context: Context, pickingId: ErpId): SnapshotScanShortCircuit =
        DefaultSnapshotScanShortCircuit(
            scopeId = pickingId,
            zone = StockPickingZone.PACKING,
            policy = ScanCachePolicyProvider.create(context),
        )
}
