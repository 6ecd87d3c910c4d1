/*
 * Loads the operation items of a picking wave as a flow of UI states, first emitting loading and
 * then the converted result. After a successful load it collects, per picking, the product and
 * unit-of-measure ids of pack operation items. It drops the ids already held in the transfer cache
 * and hands [CacheService] loaders that fetch the rest. The whole run is wrapped in a performance
 * trace that also records how long the caching step took.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import android.os.SystemClock
import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.PickingWaveOperationItems
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.TransferOperationItem
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.util.TracingScope
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits loading, then the wave's operation items. Products and units of measure of the
 * items' pickings that are not in the transfer cache yet are handed to [CacheService].
 */
private suspend fun FlowCollector<UiState<PickingWaveOperationItems>>.emitPickingWaveOperationItems(
    isRoutingModuleOptimized: Boolean,
    isNewRoutingModuleInstalled: Boolean,
    operationsToPickIds: List<ErpId>,
    useCase: GetPickingWaveOperationItemsUseCase,
    pickingIds: List<ErpId>,
    isGroupLine: Boolean,
    isShowEntirePackages: Boolean,
    waveId: ErpId,
    moveLineIds: List<ErpId>,
) {
    // The trace is started before anything else and stopped in the finally block. The name is cut
    // to its last 100 characters to stay within the trace name length limit.
    val trace = Trace.create("GetPickingWaveOperationItemsUseCase.invoke".takeLast(100)).apply { start() }
    try {
        val tracingScope = TracingScope(trace).apply {
            putAttribute("isRoutingModuleOptimized", isRoutingModuleOptimized.toString())
            putAttribute("isNewRoutingModuleInstalled", isNewRoutingModuleInstalled.toString())
        }
        // Loading is emitted before any remote call, so collectors see it even if the fetch later
        // fails.
        emit(UiState.Loading)
        // The branch is chosen by the inputs. Non-empty operationsToPickIds with the new routing
        // module installed go through pickingWaveOperationItemsResult. Non-empty ids without the
        // module are fetched by operation ids. Empty ids fall back to the wave id plus
        // moveLineIds.
        val operationItemsResult = if (operationsToPickIds.isNotEmpty() && isNewRoutingModuleInstalled) {
            // coroutineScope returns only after every coroutine started inside it has finished, so
            // the result is complete before caching begins.
            coroutineScope {
                pickingWaveOperationItemsResult(
                    waveId,
                    useCase,
                    isShowEntirePackages,
                    pickingIds,
                    tracingScope,
                    isRoutingModuleOptimized,
                    isGroupLine
                )
            }
        } else if (operationsToPickIds.isNotEmpty()) {
            useCase.getPickingWaveOperationItems(operationsToPickIds, pickingIds, isGroupLine, isShowEntirePackages)
        } else {
            useCase.getPickingWaveOperationItems(waveId, moveLineIds, pickingIds, isGroupLine, isShowEntirePackages)
        }
        // The timer starts after the fetch, so caching_ms measures only the cache work, not the
        // load.
        val cachingStartTime = SystemClock.elapsedRealtime()
        if (operationItemsResult is Try.Success) {
            val pairKeyIdItems = operationItemsResult.value.component1()
            val pickingProducts: MutableMap<ErpId, MutableSet<ErpId>> = mutableMapOf()
            val pickingUoms: MutableMap<ErpId, MutableSet<ErpId>> = mutableMapOf()
            val products = mutableSetOf<ErpId>()
            val uoms = mutableSetOf<ErpId>()
            val pickingStockMoves = mutableMapOf<ErpId?, MutableSet<StockMove>>()
            // Only PackOperationItem entries whose picking has a key contribute ids. A unit of
            // measure is recorded only when the same operation also has a product key.
            pairKeyIdItems.forEach { transferOperation ->
                when (transferOperation) {
                    is TransferOperationItem.PackOperationItem -> {
                        val operation = transferOperation.packOperation
                        val operationPicking = operation.picking
                        if (operationPicking?.key != null) {
                            val stockMove = transferOperation.stockMove
                            if (stockMove != null) {
                                val stockMovesSet = (pickingStockMoves[operationPicking.key] ?: mutableSetOf()).apply {
                                    add(stockMove)
                                }
                                pickingStockMoves[operationPicking.key] = stockMovesSet
                            }
                            if (operation.product?.key != null) {
                                products.add(operation.product.key)
                                // Appends to the picking's existing set, or creates one with this
                                // id when the picking has no entry yet.
                                pickingProducts[operationPicking.key]?.apply {
                                    add(operation.product.key)
                                } ?: run {
                                    pickingProducts[operationPicking.key] = mutableSetOf(operation.product.key)
                                }
                                if (operation.unitOfMeasure?.key != null) {
                                    uoms.add(operation.unitOfMeasure.key)
                                    pickingUoms[operationPicking.key]?.apply {
                                        add(operation.unitOfMeasure.key)
                                    } ?: run {
                                        pickingUoms[operationPicking.key] = mutableSetOf(operation.unitOfMeasure.key)
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            val cacheProductData = pickingProducts.keys + pickingProducts.keys
            val cachedProducts = mutableMapOf<ErpId, ProductVariant>()
            val cachedUoms = mutableMapOf<ErpId, UnitOfMeasure>()
            if (cacheProductData.isNotEmpty()) {
                // Variants and units from every listed picking's cache entry are merged by id. A
                // picking with no cache entry adds nothing.
                cacheProductData.forEach { pickingId ->
                    CacheService.getTransferCacheData(pickingId)?.apply {
                        productVariants?.let { cacheProducts -> cachedProducts.putAll(cacheProducts.associateBy { it.id }) }
                        this.uoms?.let { cacheUoms -> cachedUoms.putAll(cacheUoms.associateBy { it.id }) }
                    }
                }
            }
            // Ids found in the cache are removed, so only missing ones are requested. For example,
            // products {A, B} with A cached leaves {B}.
            products.removeAll(cachedProducts.keys)
            uoms.removeAll(cachedUoms.keys)

            if (pickingProducts.isNotEmpty() && products.isNotEmpty()) {
                // CacheService gets the per-picking product map and a loader. For any picking id
                // it requests the whole remaining products set, records the results in
                // cachedProducts and returns them as ProductVariant.
                CacheService.cacheProducts(pickingProducts) { pickingId ->
                    useCase.getPickingProducts(pickingId, products).map { remoteProducts ->
                        cachedProducts.putAll(remoteProducts.associateBy { it.id })
                        return@map remoteProducts.map { it.toProductVariant() }
                    }
                }
            }
            // Same pattern as products, applied to units of measure through getPickingUoms and
            // toUnitOfMeasure.
            if (pickingUoms.isNotEmpty() && uoms.isNotEmpty()) {
                CacheService.cacheUoms(pickingUoms) { pickingId ->
                    useCase.getPickingUoms(pickingId, uoms).map { remoteUoms ->
                        cachedUoms.putAll(remoteUoms.associateBy { it.id })
                        return@map remoteUoms.map { it.toUnitOfMeasure() }
                    }
                }
            }
        }
        // The metric is recorded even when the load failed. In that case it covers only the
        // Success check.
        tracingScope.incrementMetric("caching_ms", SystemClock.elapsedRealtime() - cachingStartTime)

        // The result is converted to a UI state whether it succeeded or failed. The caching above
        // does not alter the emitted items.
        val uiState = operationItemsResult.toUiState()
        emit(uiState)
    } finally {
        // Stopping in finally ends the trace also when emitting throws or the coroutine is
        // cancelled.
        trace.stop()
    }
}
