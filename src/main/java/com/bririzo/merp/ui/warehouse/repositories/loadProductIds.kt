package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.StockMove
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/**
 * Loads products ids from operations or moves
 * based on which of them resolved first.
 */
suspend fun CoroutineScope.loadProductIds(
    packOperationsDeferred: Deferred<Try<List<ErpRecord>>>,
    stockMovesDeferred: Deferred<Try<List<StockMove>>>
) = select {
    // If both are already complete, select takes the first listed clause, so pack operations win;
    // the slower deferred is not cancelled here.
    packOperationsDeferred.onAwait { operationsTry -> packOperationProductIds(operationsTry) }
    stockMovesDeferred.onAwait { moveTry -> stockMoveProductIds(moveTry) }
}
