package com.bririzo.merp.ui.warehouse.repositories

import com.google.firebase.perf.trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.remote.requests.WebReadRequest
import com.bririzo.merp.ui.util.ContainerType
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.remote.CacheService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CachedWarehouseTransferRepositoryImpl : WarehouseTransferRepository {

    private suspend fun loadPackOperations(
        ids: List<ErpId>,
        fields: Set<String> = PackOperation.fields(PackOperation.getFieldsWO()),
    ): Try<List<PackOperation>> {
        // Requested fields outside the getFieldsWO() set are dropped silently. If none overlap,
        // the request goes out with no fields.
        val supportedFields = fields.intersect(PackOperation.fields(PackOperation.getFieldsWO()))
        val dataRequest = when {
            // Without container support, a flat field list is read. Otherwise web_read gets a
            // per-field specification, so relation fields return display names and package fields
            // get their context flags.
            !PackOperation.isContainerSupported() -> dataService.loadModelDataAsync(
                LoadModelDataRequest(
                    model = PackOperation.getModel(),
                    ids = ids,
                    fields = supportedFields,
                )
            )

            else -> dataService.webReadRecords(
                WebReadRequest(
                    ids = ids,
                    model = PackOperation.getModel(),
                    specification = packOperationSpecification(supportedFields),
                )
            )
        }
        // Awaiting inside try turns request failures into Try.Failure rather than letting them
        // propagate.
        return withContext(Dispatchers.IO) {
            try {
                Try.Success(dataRequest.await().records.map { PackOperation(it) })
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    // Field specification for reading pack operations through web_read.
    private fun packOperationSpecification(fields: Set<String>): Map<String, Any> =
        fields.associateWith {
            // The two package keys are matched before the RELATION_FIELDS check, so they keep
            // their src/dest context even if listed there. Non-relation fields get an empty map.
            when (it) {
                "package_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_src_package" to 1),
                )
                "result_package_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_dest_package" to 1),
                )
                in PackOperation.RELATION_FIELDS -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION
                )
                else -> mapOf()
            }
        }

    override suspend fun getPackage(id: ErpId, containerType: ContainerType): Try<StockQuantPackage> {
        val fields = StockQuantPackage.fields(StockQuantPackage.getFields())
        val dataRequest = when {
            !PackOperation.isContainerSupported() -> dataService.loadModelDataAsync(
                LoadModelDataRequest(
                    model = StockQuantPackage.getModel(),
                    ids = listOf(id),
                    fields = fields,
                )
            )

            else -> dataService.webReadRecords(
                WebReadRequest(
                    ids = listOf(id),
                    model = StockQuantPackage.getModel(),
                    context = when (containerType) {
                        // Only SOURCE_CONTAINER asks for the source package view. Every other
                        // container type falls back to the destination view.
                        ContainerType.SOURCE_CONTAINER -> mapOf("show_src_package" to 1)
                        else -> mapOf("show_dest_package" to 1)
                    },
                    specification = packageSpecification(fields),
                )
            )
        }

        return withContext(Dispatchers.IO) {
            try {
                // An empty result makes first() throw NoSuchElementException, which the catch
                // turns into Try.Failure instead of a crash.
                Try.Success(StockQuantPackage(dataRequest.await().records.first()))
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    // Field specification for reading packages through web_read.
    private fun packageSpecification(fields: Set<String>): Map<String, Any> =
        fields.associateWith {
            // package_dest_id is matched before the generic relation branch so it keeps the
            // destination context.
            when (it) {
                "package_dest_id" -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION,
                    "context" to mapOf("show_dest_package" to 1),
                )
                in StockQuantPackage.RELATION_FIELDS -> mapOf(
                    "fields" to WebReadRequest.DISPLAY_NAME_SPECIFICATION
                )
                else -> mapOf()
            }
        }

    override suspend fun searchPackages(domain: Any?): Try<List<StockQuantPackage>> {
        val dataRequest = dataService.loadDataAsync(
            LoadDataRequest(
                model = StockQuantPackage.getModel(),
                fields = StockQuantPackage.fields(StockQuantPackage.getFields()),
                domain = domain,
            )
        )
        return withContext(Dispatchers.IO) {
            try {
                Try.Success(dataRequest.await().records.map { StockQuantPackage(it) })
            } catch (e: Exception) {
                Try.Failure(e)
            }
        }
    }

    override suspend fun getStockMove(pickingId: ErpId, id: ErpId): Try<StockMove> =
        trace("CachedWarehouseTransferRepositoryImpl.getStockMove") {
            // A cache hit returns without any remote load. Only successful loads are cached under
            // pickingId, so a failed load is retried on the next call.
            CacheService.getCachedStockMove(pickingId, id)?.let {
                incrementMetric("cache_hit", 1)
                Try.Success(it)
            } ?: loadStockMove(id).also {
                if (it is Try.Success) {
                    CacheService.addStockMove(pickingId, it.value)
                }
            }
        }
}
