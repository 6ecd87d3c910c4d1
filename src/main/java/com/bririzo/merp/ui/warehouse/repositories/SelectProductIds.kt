/*
 * Races pack operations against stock moves and converts the winner's records into product ids.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

private suspend fun selectProductIds(
        packOperationsDeferred: Deferred<Try<List<ErpRecord>>>,
        stockMovesDeferred: Deferred<Try<List<StockMove>>>
): Try<List<ErpId>> {
    // Product ids come from whichever source finishes first
    return select<Try<List<ErpId>>> {
        // If both are already complete, select favours the earlier clause, so pack operations win;
        // the losing deferred is not cancelled here.
        packOperationsDeferred.onAwait { packOperationsToIds(it) }
        stockMovesDeferred.onAwait { stockMovesToIds(it) }
    }
}
