package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.GetOutgoingRecordsRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StockPickingDetailsRepositoryImpl : StockPickingDetailsRepository {
    /**
     * Each instance makes its own DataService.
     */
    private val dataService = DataService()

    override suspend fun getStockPackageLevel(domain: Any?): Try<List<StockPackageLevel>> {
        // Package levels are not loaded on V19 and higher
        if (ErpService.getInstance().isV19andHigher) return Try.success(ArrayList())

        return dataService.loadDataAsync(
            LoadDataRequest(
                StockPackageLevel.getModel(),
                StockPackageLevel.fields(StockPackageLevel.getFields()),
                domain
            )
        ).await().map { it.map { x -> StockPackageLevel(x) } }
    }

    private suspend fun getStockPackageLevelByIds(ids: List<ErpId>): Try<List<StockPackageLevel>> {
        // The request starts here; only the await below runs on the IO dispatcher.
        val deferred = dataService.loadModelDataAsync(
            LoadModelDataRequest(
                StockPackageLevel.getModel(),
                ids,
                StockPackageLevel.fields(StockPackageLevel.getFields())
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await().map { it.map { x -> StockPackageLevel(x) } }
        }
    }


    /**
     * Asks only for the package level and pack operation fields these models use, capped at limit
     * rows. The silent flag goes straight through to the data service.
     */
    suspend fun getOngoingRecords(
        pickingId: ErpId,
        limit: Long,
        silent: Boolean = false
    ): Try<List<ErpRecord>> {
        val deferred = dataService.getOutgoingRecordsAsync(
            GetOutgoingRecordsRequest(
                pickingId,
                false,
                limit,
                StockPackageLevel.fields(StockPackageLevel.getFields()),
                PackOperation.fields(PackOperation.getFieldsWO())
            ),
            silent
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    /**
     * Same request without a limit or field lists, so the server's default fields come back.
     */
    override suspend fun getOngoingRecordsUnoptimized(pickingId: ErpId): Try<List<ErpRecord>> {
        val deferred = dataService.getOutgoingRecordsAsync(
            GetOutgoingRecordsRequest(
                pickingId,
                false,
            )
        )
        return withContext(Dispatchers.IO) {
            deferred.await()
        }
    }

    override suspend fun getPackOperations(domain: Any?): Try<List<PackOperation>> =
        getPackOperationsAsync(domain).await().map { it.map { x -> PackOperation(x) } }

    private suspend fun getPackOperationsAsync(domain: Any?): Deferred<Try<List<ErpRecord>>> =
        dataService.loadDataAsync(
            LoadDataRequest(PackOperation.getModel(), PackOperation.fields(PackOperation.getFieldsWO()),
                domain,
                paginationRequest = if (ErpService.getInstance().isV17()) {
                    // On V17 pack operations come back sorted by result package, then source and
                    // destination location, picking and id. Other versions get an unlimited,
                    // unsorted page.
                    ErpPageController(0, 0, "result_package_id DESC,location_id ASC, location_dest_id ASC,picking_id ASC, id ASC")
                } else ErpPageController.unlimitedUnsorted())
        )
}
