/*
 * Loads the pack operations of a picking that have a done quantity, optionally leaving out those
 * tied to a package level. The server domain and the local filter repeat these conditions, so the
 * result stays limited even when a condition is not sent to the server.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.util.FieldsProvider

internal suspend fun StockPickingDetailsRepositoryImpl.completeOperationsAsync(
    pickingId: ErpId,
    showEntirePackages: Boolean
): List<PackOperation> {
    val isContainsPicked = FieldsProvider.getInstance().isContainsField(PackOperation.getModel(),
        "picked"
    )
    val domain = buildList {
        add(OEDomain.eq("picking_id", pickingId))
        // From version 19 on, the done-quantity condition is not sent to the server, but the local
        // filter below still requires doneQTY above zero.
        if (!ErpService.getInstance().isV19andHigher) {
            add(OEDomain.gt(PackOperation.getFieldDoneQty(), 0))
        }
        if (isContainsPicked) {
            add(OEDomain.eq("picked", true))
        }
    }
    // With showEntirePackages true, any operation with a packageLevel is dropped; when the picked
    // field exists, isPicked must also be true.
    return getPackOperations(domain).map { operations ->
        operations.filter { packOp ->
            if (isContainsPicked) {
                (!showEntirePackages
                        || packOp.packageLevel == null)
                        && packOp.doneQTY > 0
                        && packOp.isPicked
            } else {
                (!showEntirePackages
                        || packOp.packageLevel == null)
                        && packOp.doneQTY > 0
            }
        }
    }.getOrEmpty()
}
