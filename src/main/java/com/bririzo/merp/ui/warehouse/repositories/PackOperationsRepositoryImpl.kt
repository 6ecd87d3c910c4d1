/*
 * Loads warehouse pack operations, package levels, stock moves and wave operations from the remote
 * data service and turns the raw records into model objects wrapped in Try. Each method starts an
 * async request, awaits it on the IO dispatcher, and maps only a success; an error passes through
 * unchanged. Several loads also hand successful pack operations to cachePackOperations, which
 * stores them in CacheService grouped by picking. The optimized outgoing-records call can retry
 * with the plain overload when it fails and fallback is enabled.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.GetOutgoingRecordsRequest
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockPackageLevel
import com.bririzo.merp.ui.warehouse.model.StockPickingWave
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PackOperationsRepositoryImpl : PackOperationsRepository {

    /**
     * One DataService per repository instance, created on first use.
     */
    private val dataService by lazy { DataService() }

    override suspend fun loadPackOperations(
        ids: List<ErpId>, fields: Set<String>
    ): Try<List<PackOperation>> {
        // The intersection drops any requested field the model does not declare, so an unknown
        // field never reaches the request; an empty fields set yields an empty set here.
        val allowedFields = fields.intersect(PackOperation.fields(PackOperation.getFields()))
        val recordsAsync = dataService.loadModelDataAsync(
            LoadModelDataRequest(PackOperation.getModel(), ids, allowedFields)
        )
        // The request is already started above, so only the await and the record mapping happen on
        // the IO dispatcher.
        return withContext(Dispatchers.IO) {
            recordsAsync.await().map { result -> result.map { PackOperation(it) } }
        }
    }

    override suspend fun loadPackOperations(
        domain: Array<Any>?, fields: Set<String>, pageController: ErpPageController
    ): Try<List<PackOperation>> {
        // picking_id is added to whatever the caller asks for, and is kept only if the model
        // declares it, so loaded operations can carry the picking that the caching step groups by.
        val allowedFields = (fields + "picking_id").intersect(
            PackOperation.fields(PackOperation.getFields())
        )

        val recordsAsync = dataService.loadDataAsync(
            LoadDataRequest(
                model = PackOperation.getModel(),
                fields = allowedFields,
                domain = domain,
                pageController = pageController
            )
        )
        return withContext(Dispatchers.IO) {
            recordsAsync.await().map { packOperationRecords ->
                packOperationRecords.map {
                    PackOperation(
                        it
                    )
                }
            }.also { packOperationTry ->
                if (packOperationTry is Try.Success) {
                    // Only a success is cached; an error is returned as is.
                    cachePackOperations(packOperations = packOperationTry.value)
                }
            }
        }
    }

    override suspend fun loadStockPackageLevels(
        domain: Array<Any>?, fields: Set<String>
    ): Try<List<StockPackageLevel>> {
        // TODO cache and load delta
        val recordsAsync = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockPackageLevel.getModel(),
                fields = fields.intersect(StockPackageLevel.fields(StockPackageLevel.getFields())),
                domain = domain
            )
        )
        return withContext(Dispatchers.IO) {
            recordsAsync.await().map { records ->
                records.map { record ->
                    (StockPackageLevel(record))
                }
            }
        }
    }

    override suspend fun loadOutgoingRecords(
        id: ErpId,
        isWave: Boolean,
        packOperationFields: Set<String>,
        packageLevelFields: Set<String>,
        fallbackToUnoptimized: Boolean
    ): Try<List<ErpRecord>> {
        // The silent flag is set exactly when a fallback request may follow.
        val recordsAsync = dataService.getOutgoingRecordsAsync(
            GetOutgoingRecordsRequest(
                id = id,
                isWave = isWave,

                packageLevelFields = packageLevelFields,
                operationFields = packOperationFields
            ),
            silent = fallbackToUnoptimized,
        )
        val recordsResult = withContext(Dispatchers.IO) {
            recordsAsync.await().also {
                // Cache Pack Operations
                if (it is Try.Success) {
                    // Records whose _type is the package level model are skipped for caching;
                    // everything else is treated as a pack operation. The returned list still
                    // holds both kinds.
                    val packOperations = it.value.filter { record ->
                        val type = record.getStringValue("_type")
                        type != StockPackageLevel.getModel()
                    }.map { PackOperation(it) }

                    cachePackOperations(packOperations)
                }
            }
        }
        // With fallbackToUnoptimized true and a failed optimized call, the result of the
        // two-argument overload is returned instead, whether that succeeds or fails; with it
        // false, the first result is returned even on failure.
        return recordsResult.let { recordTry: Try<List<ErpRecord>> ->
            if (fallbackToUnoptimized) {
                // Fallback if failed
                if (recordTry !is Try.Success) {
                    // This overload sends no field sets and caches its own success, so the
                    // fallback path still fills the cache.
                    loadOutgoingRecords(id, isWave)
                } else {
                    recordTry
                }

            } else {
                recordTry
            }
        }
    }

    override suspend fun loadOutgoingRecords(id: ErpId, isWave: Boolean): Try<List<ErpRecord>> {
        val recordsAsync = dataService.getOutgoingRecordsAsync(GetOutgoingRecordsRequest(
            id = id,
            isWave = isWave
        ))
        return withContext(Dispatchers.IO) {
            recordsAsync.await().also {
                // Cache Pack Operations
                if (it is Try.Success) {
                    val packOperations = it.value.filter { record ->
                        val type = record.getStringValue("_type")
                        type != StockPackageLevel.getModel()
                    }.map { PackOperation(it) }

                    cachePackOperations(packOperations)
                }
            }
        }
    }

    /**
     * Loads through the list method and keeps the first move; if the service returns no records,
     * first() throws instead of giving a Try.Error.
     */
    override suspend fun loadStockMove(id: ErpId, fields: Set<String>): Try<StockMove> {
        return loadStockMoves(listOf(id), fields).map { stockMoves ->
            stockMoves.first()
        }
    }

    override suspend fun loadStockMoves(
        ids: List<ErpId>, fields: Set<String>
    ): Try<List<StockMove>> {
        val allowedFields = fields.intersect(StockMove.fields(StockMove.getFields()))
        val recordsAsync = dataService.loadModelDataAsync(
            LoadModelDataRequest("stock.move", ids, allowedFields)
        )
        return withContext(Dispatchers.IO) {
            recordsAsync.await().map { result -> result.map { StockMove(it) } }
        }
    }

    /**
     * Two requests in sequence: the wave's operations_to_pick ids, then those operations; a
     * failure at either step ends the chain with that error.
     */
    override suspend fun loadWaveOperationsToPick(waveId: ErpId): Try<List<PackOperation>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                model = StockPickingWave.getModel(), ids = listOf(
                    waveId
                ), fields = setOf("operations_to_pick")
            )
        ).await()
            .flatMap { records ->
                try {
                    // Reading the to-many ids may throw, so it is caught and turned into Try.Error
                    // to keep the chain in Try form.
                    Try.Success(
                        records.flatMap { waveRecord ->
                            waveRecord.getToManyData(
                                "operations_to_pick"
                            )
                        })
                } catch (throwable: Throwable) {
                    Try.Error(throwable)
                }
            }
            .flatMap { operationsToPickIds ->
                if (operationsToPickIds.isEmpty()) {
                    // With no ids, the second request is skipped and an empty success is returned.
                    Try.Success(emptyList())
                } else {
                    loadPackOperations(operationsToPickIds)
                }
            }.also {
                // Cache
                if (it is Try.Success) {
                    // The id-based pack operation load does not cache, so the result is cached
                    // here.
                    cachePackOperations(it.value)
                }
            }
    }

    /**
     * Each operation is rebuilt with the PackOperation(PackOperation) constructor and grouped by
     * its picking key. Operations with no picking form a null-key group that is never cached. For
     * example, ops on pickings 5, 5 and 7 give two cache calls, one with two ops and one with one.
     */
    private fun cachePackOperations(packOperations: List<PackOperation>) {
        val records = packOperations.asSequence()
            .map { PackOperation(it) }
            .groupBy { packOperation -> packOperation.picking?.key }

        records.forEach {
            it.key?.also { pickingId ->
                CacheService.cachePackOperations(pickingId, it.value)
            }
        }
    }
}
