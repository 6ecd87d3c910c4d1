/*
 * Waits for the package levels, gathers their distinct non-null move line ids, and loads the pack
 * operations with those ids.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.getOrEmpty
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel

import kotlinx.coroutines.Deferred

internal suspend fun StockPickingDetailsRepositoryImpl.packOperationsForPackagesAsync(
    packageLevelsAsync: Deferred<List<StockPackageLevel>>
): List<PackOperation> {
    val packageIds = packageLevelsAsync.await()
        .flatMap { packageLevel -> packageLevel.moveLineIds ?: emptyList() }
        .filterNotNull()
        .distinct()
    // When there are no ids, no request is made and an empty list is returned.
    if (packageIds.isEmpty()) {
        return emptyList()
    }
    return getPackOperationsByIds(packageIds).getOrEmpty()
}
