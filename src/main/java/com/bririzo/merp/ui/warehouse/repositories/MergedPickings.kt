package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.ui.warehouse.model.StockPicking

/**
 * Reloads the incomplete pickings and appends the already complete ones to the result.
 */
suspend fun CachedBatchTransferRepositoryImpl.mergedPickings(
    notCompletePickings: List<StockPicking>,
    completePickings: List<StockPicking>
): Try<List<StockPicking>> {
    // Pickings with a null id are skipped by mapNotNull, so they are never requested.
    val loadPickings = loadPickings(notCompletePickings.mapNotNull { it.id })
    // Complete pickings are appended as passed in, so reloaded incomplete pickings come first.
    return loadPickings.map { it + completePickings }
}
