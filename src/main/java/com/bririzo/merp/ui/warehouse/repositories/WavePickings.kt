/*
 * Loads a wave's stock pickings by passing its fieldPickings to loadPickings and returning that
 * Try directly.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.StockPickingWave

suspend fun CachedBatchTransferRepositoryImpl.wavePickings(wave: StockPickingWave): Try<List<StockPicking>> {
    return loadPickings(wave.fieldPickings)
}
