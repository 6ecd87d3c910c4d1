package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.DataService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.remote.requests.LoadDataRequest
import com.bririzo.merp.remote.requests.LoadModelDataRequest
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Suspending loaders that fetch pack operations, stock moves, product variants and units
// of measure through the data service and map the raw records into model objects.
class StockPickingDetailsRepositoryImpl: StockPickingDetailsRepository {
    private val dataService = DataService()

    override suspend fun getStockMoves(ids: List<ErpId>): Try<List<StockMove>> {
        val fields = StockMove.fields(StockMove.getFieldsWO())
        val loadStockMovesRequest = LoadModelDataRequest("stock.move", ids, fields)

        val stockMoves = dataService.loadModelDataAsync(loadStockMovesRequest)
        // The load is started before switching context, so only the await and the record-to-model
        // mapping run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            stockMoves.await().mapSuccess { it.map(::StockMove) }
        }
    }

    /**
     * An overload of the id-based loader; showErrorDialog is passed on to the request so callers
     * can keep a failed load silent.
     */
    suspend fun getStockMoves(
        pickingId: ErpId,
        showErrorDialog: Boolean = true
    ): Try<List<StockMove>> {
        return withContext(Dispatchers.IO) {
            getStockMovesAsync(pickingId, showErrorDialog).await().mapSuccess { it.map(::StockMove) }
        }
    }

    private suspend fun getStockMovesAsync(
        pickingId: ErpId,
        showErrorDialog: Boolean = true
    ): Deferred<Try<List<ErpRecord>>> {
        val fields = StockMove.fields(StockMove.getFieldsWO())
        // Selects every move of the picking by filtering on picking_id, rather than loading known
        // ids.
        val domain = listOf(OEDomain.eq("picking_id", pickingId))
        return dataService.loadDataAsync(
            LoadDataRequest(
                modelName = "stock.move",
                fields = fields,
                domain = domain,
                showErrorDialog = showErrorDialog
            )
        )
    }

    override suspend fun getPackOperationsByIds(ids: List<ErpId>): Try<List<PackOperation>> {
        // An empty id list returns an empty success without calling the data service; the product,
        // unit and id-based move loaders have no such check.
        if (ids.isEmpty()) {
            return Try.Success(emptyList())
        }
        val packOperations = getPackOperationsByIdsAsync(ids)
        // No dispatcher switch here, so the mapping runs in the caller's context.
        return packOperations.await().mapSuccess { it.map(::PackOperation) }
    }

    /**
     * Returns the pending Deferred so a caller can start this load and await it later alongside
     * others.
     */
    override suspend fun getPackOperationsByIdsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                modelName = PackOperation.getModel(),
                ids = ids,
                fields = PackOperation.fields(PackOperation.getFieldsWO())
            )
        )
    }

    override suspend fun getProducts(ids: List<ErpId>): Try<List<ProductVariant>> {
        val products = getProductsAsync(ids)
        return products.await().mapSuccess { it.map(::ProductVariant) }
    }

    private suspend fun getProductsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                modelName = "product.product",
                ids = ids,
                fields = ProductVariant.fields(ProductVariant.getFieldsWO())
            )
        )
    }

    override suspend fun getUoms(ids: List<ErpId>): Try<List<UnitOfMeasure>> {
        val uoms = getUomsAsync(ids)
        return uoms.await().mapSuccess { it.map(::UnitOfMeasure) }
    }

    private suspend fun getUomsAsync(ids: List<ErpId>): Deferred<Try<List<ErpRecord>>> {
        return dataService.loadModelDataAsync(
            LoadModelDataRequest(
                modelName = UnitOfMeasure.getModel(),
                ids = ids,
                fields = UnitOfMeasure.fields(UnitOfMeasure.getFields())
            )
        )
    }
}
