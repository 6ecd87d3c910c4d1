/*
 * Loads a wave's pack operations by passing its operationsToPick to loadPackOperations and
 * returning that Try as is.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

suspend fun CachedBatchTransferRepositoryImpl.wavePackOperations(wave: StockPickingWave): Try<List<PackOperation>> {
    return loadPackOperations(wave.operationsToPick)
}
