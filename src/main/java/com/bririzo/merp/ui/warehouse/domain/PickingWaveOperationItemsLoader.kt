/*
 * Gathers the data for a picking wave's operation items. Pack operations and, when entire packages
 * are shown, package levels are fetched concurrently in the caller's scope. Both results are then
 * handed to the use case for processing. A loader error is returned as it is, and an exception
 * thrown during processing becomes a Try.Error.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class PickingWaveOperationItemsLoader(
    private val showEntirePackages: Boolean,
    private val pickingIds: List<ErpId>,
    private val useCase: GetPickingWaveOperationItemsUseCase,
    private val operationsToPickIds: List<ErpId>,
    private val isGroupLine: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope): Try<PickingWaveOperationItems> {
        with(scope) {
            // Launched first so the operations fetch can run alongside the package-level fetch.
            val pickableOps = async {
                PackOperationsAsyncLoader(useCase, operationsToPickIds).invoke()
            }

            // Package levels are only wanted when entire packages are shown and there are pickings
            // to filter on; otherwise no field lookup happens.
            val pickableFields =
                if (showEntirePackages && pickingIds.isNotEmpty()) {
                    FieldsProvider.getInstance().getFields(StockPackageLevel.getModel())
                }
                else {
                    null
                }

            // A null or empty field list skips the request, and the already completed deferred
            // holding an empty list lets both branches be awaited the same way.
            val packageLevels = if (pickableFields.isNullOrEmpty()) {
                CompletableDeferred(Try.Success(listOf<StockPackageLevel>()))
            }
            else {
                async {
                    PackageLevelsAsyncLoader(useCase, pickingIds).invoke()
                }
            }

            val packOperations: List<PackOperation>
            // An error here returns at once, before package levels are awaited.
            when(val operationsResult = pickableOps.await()) {
                is Try.Error -> return operationsResult
                is Try.Success -> packOperations = operationsResult.value
            }

            val loadedPackageLevels: List<StockPackageLevel>
            when(val resultLevels = packageLevels.await()) {
                is Try.Error -> return resultLevels
                is Try.Success -> loadedPackageLevels = resultLevels.value
            }

            // Processing may throw, so it is caught to keep the result a Try.
            try {
                return Try.Success(
                    useCase.processPackOperations(packOperations, loadedPackageLevels, isGroupLine)
                )
            }
            catch (e: Throwable) {
                return Try.Error(e)
            }
        }
    }
}
