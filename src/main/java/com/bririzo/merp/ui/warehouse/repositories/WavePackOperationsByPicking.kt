/*
 * Loads a wave's pack operations from its fieldPickings via loadPackOperationsByPickingIds, unlike
 * wavePackOperations, which uses operationsToPick.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

suspend fun CachedBatchTransferRepositoryImpl.wavePackOperationsByPicking(wave: StockPickingWave): Try<List<PackOperation>> {
    return loadPackOperationsByPickingIds(wave.fieldPickings)
}
