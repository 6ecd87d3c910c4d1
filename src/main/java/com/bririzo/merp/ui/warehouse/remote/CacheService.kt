/*
 * Keeps warehouse data for each transfer in a concurrent map of immutable TransferCacheData
 * values: products, lots, units of measure, stock moves, pack operations, initial picking items
 * and a picking scan snapshot. Each change builds a new value with copy inside
 * ConcurrentHashMap.compute. Synchronous put, add and get methods use that map directly.
 * Background loads go through one actor: put actions start one job per load, and the suspend
 * getters send a get action carrying a CompletableDeferred. The actor completes that deferred at
 * once from the map, or queues it while a matching load for the transfer is still running.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.google.firebase.perf.metrics.Trace
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.StockMove
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.scan.cache.snapshot.model.PickingScanSnapshot
import com.bririzo.merp.util.ValueHelper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

object CacheService {

    /**
     * Keyed by transfer id; a missing key means nothing is cached for that transfer, and getters
     * then yield null.
     */
    private val transferCacheDataMap = ConcurrentHashMap<ErpId, TransferCacheData>()

    /**
     * SupervisorJob keeps one failing load job from cancelling the scope, and with it the actor
     * and every other launched send.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Handles actions one at a time in arrival order; put actions only launch child jobs, so a
     * long load does not block later get actions.
     */
    internal val cacheActor = serviceScope.actor<CacheAction> {
        // Put actions whose load job is in flight; a get action looks here to decide whether it
        // must wait instead of reading the map now.
        val jobsMap = ConcurrentHashMap<CacheAction.PutInCacheAction, Job>()
        // Get actions deferred because a matching load was pending; the put handlers receive this
        // queue.
        val queuedActions = ConcurrentLinkedQueue<CacheAction.GetFromCacheAction>()

        consumeEach { action ->
            val trace = Trace.create("CacheService.cacheActor")
            trace.start()

            try {
                action::class.simpleName?.let { trace.putAttribute("cacheAction", it) }

                when (action) {
                    is CacheAction.PutInCacheAction -> {
                        // put returns the job stored under an equal key (data-class equality over
                        // every field, the loader lambda included); cancelling it lets the newest
                        // equal request win.
                        jobsMap.put(
                            action,
                            launch {
                                // Exhaustive over the sealed PutInCacheAction, so a new subclass
                                // must get its own handler here.
                                when (action) {
                                    is CacheAction.PutInCacheAction.CacheLots -> handleCacheLots(
                                        action,
                                        jobsMap,
                                        queuedActions
                                    )
                                    is CacheAction.PutInCacheAction.CacheProductVariants ->
                                        handleCacheProductVariants(
                                            action,
                                            jobsMap,
                                            queuedActions
                                        )

                                    is CacheAction.PutInCacheAction.CacheUoms -> handleCacheUoms(
                                        action,
                                        jobsMap,
                                        queuedActions
                                    )
                                }
                            }
                        )?.cancel()
                    }

                    is CacheAction.GetFromCacheAction -> {
                        when (action) {
                            is CacheAction.GetFromCacheAction.GetCachedLots -> {
                                // Waits only for a pending CacheLots of the same transfer whose
                                // lotIds cover every requested id, compared with ValueHelper.eq.
                                // With pending lots [1,2,3], a request for [2,3] is queued, while
                                // [2,4] is answered now from the map. An empty request list
                                // matches any pending CacheLots of the transfer.
                                val isLotsCached = jobsMap.keys.firstOrNull {
                                    it is CacheAction.PutInCacheAction.CacheLots &&
                                            action.transferId == it.transferId &&
                                            action.lotIds.all { lotId ->
                                                it.lotIds.any { cachedLotId -> ValueHelper.eq(cachedLotId, lotId) }
                                            }
                                }

                                if (isLotsCached != null) {
                                    queuedActions.add(action)
                                } else {
                                    // Completes with the transfer's whole cached lot list, not
                                    // only the requested ids. Null comes back when there is no
                                    // entry for the transfer or no lots in it.
                                    getTransferCacheData(action.transferId)?.let {
                                        action.lotsCompletable.complete(it.lots)
                                    } ?: run {
                                        action.lotsCompletable.complete(null)
                                    }
                                }
                            }

                            is CacheAction.GetFromCacheAction.GetCachedUoms -> {
                                // Unit-of-measure and product requests match a pending load by
                                // transfer id alone.
                                val isUomsCached = jobsMap.keys.firstOrNull {
                                    it is CacheAction.PutInCacheAction.CacheUoms &&
                                            action.transferId == it.transferId
                                }

                                if (isUomsCached != null) {
                                    queuedActions.add(action)
                                } else {
                                    getTransferCacheData(action.transferId)?.let {
                                        action.uomsCompletable.complete(it.uoms)
                                    } ?: run {
                                        action.uomsCompletable.complete(null)
                                    }
                                }
                            }

                            is CacheAction.GetFromCacheAction.GetCachedProducts -> {
                                val isProductsCached = jobsMap.keys.firstOrNull {
                                    it is CacheAction.PutInCacheAction.CacheProductVariants &&
                                            action.transferId == it.transferId
                                }

                                if (isProductsCached != null) {
                                    queuedActions.add(action)
                                } else {
                                    getTransferCacheData(action.transferId)?.let {
                                        action.productsCompletable.complete(it.productVariants)
                                    }
                                        ?: run {
                                            action.productsCompletable.complete(null)
                                        }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Stopped in finally, so an exception while handling an action still closes its
                // trace.
                trace.stop()
            }
        }
    }

    @JvmStatic
    fun putTransferCacheData(transferId: ErpId, transferCacheData: TransferCacheData) {
        transferCacheDataMap.put(transferId, transferCacheData)
    }

    @JvmStatic
    fun removeTransferCacheData(transferId: ErpId) {
        // Only stored data is dropped; a load job still running in the actor for this transfer is
        // not touched.
        transferCacheDataMap.remove(transferId)
    }

    @JvmStatic
    fun getTransferCacheData(transferId: ErpId): TransferCacheData? =
        transferCacheDataMap[transferId]

    @JvmStatic
    fun addPackOperations(transferId: ErpId, packOperations: List<PackOperation>) {
        val trace = Trace.create("CacheService.addPackOperations")
        trace.start()

        try {
            // compute runs atomically per key, so concurrent adds for one transfer do not lose
            // each other's changes.
            transferCacheDataMap.compute(transferId) { _, transferCacheData ->
                val currentTransferCacheData = transferCacheData ?: TransferCacheData()

                val currentPackOperations = currentTransferCacheData.packOperations
                    ?.associateBy { it.id } ?: mapOf()

                // Merging by id replaces an existing pack operation with a same-id new one and
                // appends unseen ids. Existing [A1, B1] plus new [B2, C2] gives [A1, B2, C2].
                // Within the new list the last of any duplicate ids wins.
                val newPackOperations = packOperations.associateBy { it.id }

                val newTransferCacheData = currentTransferCacheData.copy(
                    packOperations = (currentPackOperations + newPackOperations).values.toList()
                )

                newTransferCacheData
            }
        } finally {
            trace.stop()
        }
    }

    @JvmStatic
    fun addStockMove(transferId: ErpId, stockMove: StockMove) {
        val trace = Trace.create("CacheService.addStockMove")
        trace.start()

        try {
            transferCacheDataMap.compute(transferId) { _, transferCacheData ->
                val currentTransferCacheData = transferCacheData ?: TransferCacheData()

                // Drops any move with the same id and appends the new one at the end. Replacing B
                // in [A, B, C] gives [A, C, B'].
                val updatedStockMoves = currentTransferCacheData.stockMoves
                    ?.filter { it.id != stockMove.id } ?: listOf()

                val newTransferCacheData =
                    currentTransferCacheData.copy(stockMoves = updatedStockMoves + stockMove)

                newTransferCacheData
            }
        } finally {
            trace.stop()
        }
    }

    @JvmStatic
    fun addUoms(transferId: ErpId, uoms: List<UnitOfMeasure>) {
        val trace = Trace.create("CacheService.addUoms")
        trace.start()

        try {
            // Same id-keyed merge as addPackOperations: existing positions stay, later values
            // replace earlier ones, and new ids go last.
            transferCacheDataMap.compute(transferId) { _, transferCacheData ->
                val currentTransferCacheData = transferCacheData ?: TransferCacheData()

                val currentUoms = currentTransferCacheData.uoms
                    ?.associateBy { it.id } ?: mapOf()

                val newUoms = uoms.associateBy { it.id }

                val newTransferCacheData = currentTransferCacheData.copy(
                    uoms = (currentUoms + newUoms).values.toList()
                )

                newTransferCacheData
            }
        } finally {
            trace.stop()
        }
    }

    @JvmStatic
    fun addUom(transferId: ErpId, uom: UnitOfMeasure) {
        val trace = Trace.create("CacheService.addUom")
        trace.start()

        try {
            transferCacheDataMap.compute(transferId) { _, transferCacheData ->
                val cacheData = transferCacheData ?: TransferCacheData()
                // Replaces a same-id unit of measure by removal and append, so the updated one
                // ends up last.
                val updatedUoms = cacheData.uoms?.filter { it.id != uom.id } ?: listOf()
                val updatedCacheData = cacheData.copy(uoms = updatedUoms + uom)

                return@compute updatedCacheData
            }
        } finally {
            trace.stop()
        }
    }

    @JvmStatic
    fun cacheLots(
        transferId: ErpId,
        lotIds: List<ErpId>,
        lotsAsync: suspend CoroutineScope.() -> Try<List<StockProductionLot>>,
    ) {
        // Sending in a launched coroutine lets this non-suspending function return at once. Sends
        // from separate calls are not ordered relative to each other.
        serviceScope.launch {
            cacheActor.send(CacheAction.PutInCacheAction.CacheLots(transferId, lotIds, lotsAsync))
        }
    }

    @JvmStatic
    fun cacheProducts(
        transferId: ErpId,
        productsAsync: suspend CoroutineScope.() -> Try<List<ProductVariant>>,
    ) {
        serviceScope.launch {
            cacheActor.send(
                CacheAction.PutInCacheAction.CacheProductVariants(
                    transferId,
                    productsAsync
                )
            )
        }
    }

    fun cacheProducts(
        transferToProducts: Map<ErpId, Iterable<ErpId>>,
        productsAsync: suspend CoroutineScope.() -> Try<List<ProductVariant>>,
    ) {
        val trace = Trace.create("CacheService.cacheProducts")
        trace.start()

        try {
            // Starts the shared fetch once, immediately, however many transfers are in the map.
            val allProductsDeferred = serviceScope.async { productsAsync() }

            for ((transferId, productIds) in transferToProducts) {
                // Each transfer gets its own loader built from the one shared deferred and that
                // transfer's product ids. The actor then sees a separate CacheProductVariants per
                // transfer.
                val productsOfTransfer: suspend CoroutineScope.() -> Try<List<ProductVariant>> = { transferProductsAsync(allProductsDeferred, productIds) }
                serviceScope.launch { sendCacheProductVariants(transferId, productsOfTransfer) }
            }
        } finally {
            // Work is only started here, so the trace measures the scheduling, not the load.
            trace.stop()
        }
    }

    @JvmStatic
    fun cacheUoms(
        transferId: ErpId,
        uomsAsync: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>>,
    ) {
        serviceScope.launch {
            cacheActor.send(CacheAction.PutInCacheAction.CacheUoms(transferId, uomsAsync))
        }
    }

    fun cacheUoms(
        transferToUoms: Map<ErpId, Iterable<ErpId>>,
        uomsAsync: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>>,
    ) {
        val trace = Trace.create("CacheService.cacheUoms")
        trace.start()

        try {
            // One shared unit-of-measure fetch; each transfer below gets its own loader built from
            // it and that transfer's unit ids.
            val allUomsDeferred = serviceScope.async { uomsAsync() }

            for ((transferId, uomIds) in transferToUoms) {
                val uomsOfTransfer: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>> = { transferUomsAsync(allUomsDeferred, uomIds) }
                serviceScope.launch { sendCacheUoms(transferId, uomsOfTransfer) }
            }
        } finally {
            trace.stop()
        }
    }

    fun cachePickingScanSnapshot(transferId: ErpId, snapshot: PickingScanSnapshot) {
        // The snapshot's products are merged field by field into the cached ones, not swapped for
        // them, and the snapshot itself replaces any earlier one.
        transferCacheDataMap.compute(transferId) { _, data ->
            val mergedProducts = mergeProductFields(data?.productVariants ?: emptyList(), snapshot.products)
            // An existing entry keeps its other fields; without one, a fresh TransferCacheData
            // holds just the merged products and the snapshot.
            data?.copy(productVariants = mergedProducts, pickingScanSnapshot = snapshot)
                ?: TransferCacheData(productVariants = mergedProducts, pickingScanSnapshot = snapshot)
        }
    }

    // Merges the incoming products over the existing ones per product id: every field present in
    // an incoming product's toMap() wins, the other fields of the existing product are kept.
    // Without existing products the incoming list is returned as is.
    private fun mergeProductFields(
        existing: List<ProductVariant>,
        incoming: List<ProductVariant>,
    ): List<ProductVariant> {
        if (existing.isEmpty()) return incoming
        // Keys keep the order of the existing products, and ids seen only in the snapshot are
        // added after them.
        val merged: MutableMap<ErpId, ProductVariant> = existing.associateBy { it.id }.toMutableMap()
        for (snapshotProduct in incoming) {
            // An absent id takes the snapshot product unchanged. Otherwise later map entries win,
            // so existing {id 1, name A, qty 2} with incoming {id 1, qty 5} becomes {id 1, name A,
            // qty 5}.
            merged.merge(snapshotProduct.id, snapshotProduct) { prior, fromSnapshot ->
                ProductVariant(prior.toMap() + fromSnapshot.toMap())
            }
        }
        return merged.values.toList()
    }

    suspend fun getCachedLots(
        transferId: ErpId,
        lotIds: List<ErpId>,
    ): List<StockProductionLot>? {
        val trace = Trace.create("CacheService.getCachedLots")
        trace.start()

        val cachedLots = try {
            // The actor completes this deferred, either right away from the map or later through
            // the queued-action path.
            val cachedLotsCompletable = CompletableDeferred<List<StockProductionLot>?>()

            // The send goes through the service scope, so it is not tied to the caller's
            // coroutine.
            serviceScope.launch {
                cacheActor.send(
                    CacheAction.GetFromCacheAction.GetCachedLots(transferId, lotIds, cachedLotsCompletable)
                )
            }
            // Suspends the caller until the actor completes the deferred.
            cachedLotsCompletable.await()
        } finally {
            trace.stop()
        }

        return cachedLots
    }

    suspend fun getCachedLot(
        transferId: ErpId,
        lotId: ErpId,
    ): StockProductionLot? {
        val trace = Trace.create("CacheService.getCachedLot")
        trace.start()

        val cachedLot = try {
            // Asking for one id means the actor waits only for a pending load that covers this
            // lot. The match is then picked from the transfer's full lot list.
            getCachedLots(transferId, listOf(lotId))
                ?.firstOrNull { ValueHelper.eq(it.id, lotId) }
        } finally {
            trace.stop()
        }

        return cachedLot
    }

    suspend fun getCachedProducts(transferId: ErpId): List<ProductVariant>? {
        val trace = Trace.create("CacheService.getCachedProducts")
        trace.start()

        val cachedProducts = try {
            val cachedProductsCompletable = CompletableDeferred<List<ProductVariant>?>()

            serviceScope.launch {
                cacheActor.send(
                    CacheAction.GetFromCacheAction.GetCachedProducts(transferId, cachedProductsCompletable)
                )
            }
            cachedProductsCompletable.await()
        } finally {
            trace.stop()
        }

        return cachedProducts
    }

    suspend fun getCachedProduct(transferId: ErpId, productId: ErpId): ProductVariant? {
        val trace = Trace.create("CacheService.getCachedProduct")
        trace.start()

        val cachedProduct = try {
            // Picks the product from whatever list the actor returns, after any pending product
            // load for the transfer has been considered.
            getCachedProducts(transferId)
                ?.firstOrNull { ValueHelper.eq(it.id, productId) }
        } finally {
            trace.stop()
        }

        return cachedProduct
    }

    suspend fun getCachedUoms(transferId: ErpId): List<UnitOfMeasure>? {
        val trace = Trace.create("CacheService.getCachedUoms")
        trace.start()

        val cachedUoms = try {
            // Follows the same request-and-await path as getCachedLots, without an id list.
            val cachedUomsCompletable = CompletableDeferred<List<UnitOfMeasure>?>()

            serviceScope.launch {
                cacheActor.send(
                    CacheAction.GetFromCacheAction.GetCachedUoms(transferId, cachedUomsCompletable)
                )
            }
            cachedUomsCompletable.await()
        } finally {
            trace.stop()
        }

        return cachedUoms
    }

    suspend fun getCachedUom(transferId: ErpId, uomId: ErpId): UnitOfMeasure? {
        val trace = Trace.create("CacheService.getCachedUom")
        trace.start()

        val cachedUom = try {
            // A null list and a missing id both give null, so callers cannot tell the two apart.
            getCachedUoms(transferId)
                ?.firstOrNull { ValueHelper.eq(it.id, uomId) }
        } finally {
            trace.stop()
        }

        return cachedUom
    }

    @JvmStatic
    fun getCachedStockMove(transferId: ErpId, stockMoveId: ErpId): StockMove? {
        val trace = Trace.create("CacheService.getCachedStockMove")
        trace.start()

        val cachedStockMove = try {
            // Reads the map directly, without the actor, so it never waits for a pending load and
            // can be called from non-suspending code.
            val transferCacheData = getTransferCacheData(transferId)
            transferCacheData?.stockMoves
                ?.firstOrNull { ValueHelper.eq(it.id, stockMoveId) }
        } finally {
            trace.stop()
        }

        return cachedStockMove
    }

    @JvmStatic
    fun getCachedPackOperations(transferId: ErpId, packOperationsIds: List<ErpId>): List<PackOperation>? {
        val trace = Trace.create("CacheService.getCachedPackOperations")
        trace.start()

        val cachedPackOperations = try {
            val transferCacheData = getTransferCacheData(transferId)
            // Also a direct read; null when the transfer has no entry.
            transferCacheData?.filterPackOperationsByIds(packOperationsIds)
        } finally {
            trace.stop()
        }

        return cachedPackOperations
    }

    @JvmStatic
    fun clearAll() {
        // Empties stored data for all transfers; jobs and queued actions held by the actor are
        // left as they are.
        transferCacheDataMap.clear()
    }

    /**
     * Updates or creates instance of TransferCacheData in transferCacheDataMap
     * by applied function to current TransferCacheData value
     * @param updateFun - function that takes nullable current TransferCacheData
     * value and returns new one
     */
    private fun update(
        transferId: ErpId,
        updateFun: (TransferCacheData?) -> TransferCacheData,
    ) {
        // updateFun runs inside compute, so it is applied atomically per transfer and must not
        // itself modify transferCacheDataMap.
        transferCacheDataMap.compute(transferId) { _, data -> updateFun(data) }
    }

    @JvmStatic
    fun cacheProducts(transferId: ErpId, products: List<ProductVariant>) {
        // Replaces the whole product list and keeps every other field of the entry.
        update(transferId) {
            (it ?: TransferCacheData()).copy(productVariants = products)
        }
    }

    @JvmStatic
    fun addProduct(transferId: ErpId, product: ProductVariant) {
        update(transferId) {
            val existingData = it ?: TransferCacheData()
            // Same-id product is removed and the new one appended last, as in addStockMove.
            val updatedProducts = it
                ?.productVariants
                ?.filter { p -> p.id != product.id } ?: listOf()
            existingData.copy(productVariants = updatedProducts + product)
        }
    }

    @JvmStatic
    fun addProducts(transferId: ErpId, products: List<ProductVariant>) {
        update(transferId) { data ->
            val transferCacheData = data ?: TransferCacheData()

            // The transfer's current products keyed by id; the passed-in products are laid over
            // them, existing positions stay and new ids go last.
            val newProducts = data?.productVariants
                ?.associateBy { it.id } ?: mapOf()
            val updatedProducts = products.associateBy { it.id }

            transferCacheData.copy(
                productVariants = (newProducts + updatedProducts).values.toList()
            )
        }
    }

    @JvmStatic
    fun cacheInitialStockPickingItems(transferId: ErpId, items: List<ErpIdPair>) {
        update(transferId) {
            // Replaces just this field, creating the entry when the transfer has none; the
            // following cache methods follow the same pattern for their own field.
            it?.copy(initialStockPickingItems = items) ?: TransferCacheData().copy(initialStockPickingItems = items)
        }
    }

    @JvmStatic
    fun cachePackOperations(
        transferId: ErpId,
        packOperations: List<PackOperation>,
    ) {
        update(transferId) {
            it?.copy(packOperations = packOperations) ?: TransferCacheData()
                .copy(packOperations = packOperations)
        }
    }

    @JvmStatic
    fun cacheStockMoves(
        transferId: ErpId,
        stockMoves: List<StockMove>,
    ) {
        update(transferId) {
            it?.copy(stockMoves = stockMoves) ?: TransferCacheData().copy(stockMoves = stockMoves)
        }
    }

    @JvmStatic
    fun cacheUoms(transferId: ErpId, uoms: List<UnitOfMeasure>) {
        update(transferId) {
            it?.copy(uoms = uoms) ?: TransferCacheData().copy(uoms = uoms)
        }
    }

    @JvmStatic
    fun cacheLots(
        transferId: ErpId,
        lots: List<StockProductionLot>,
    ) {
        update(transferId) {
            it?.copy(lots = lots) ?: TransferCacheData().copy(lots = lots)
        }
    }


    /**
     * transferId is open and overridden in each data class so it is part of that class's equality,
     * which jobsMap lookups rely on.
     */
    internal sealed class CacheAction(open val transferId: ErpId) {

        /**
         * Requests to load data in the background; each instance becomes a key in the actor's
         * jobsMap.
         */
        sealed class PutInCacheAction(transferId: ErpId) : CacheAction(transferId) {

            data class CacheProductVariants(
                override val transferId: ErpId,
                val productsAsync: suspend CoroutineScope.() -> Try<List<ProductVariant>>,
            ) : PutInCacheAction(transferId)

            /**
             * lotIds tells pending lot requests which ids this load covers.
             */
            data class CacheLots(
                override val transferId: ErpId,
                val lotIds: List<ErpId>,
                val lotsAsync: suspend CoroutineScope.() -> Try<List<StockProductionLot>>,
            ) : PutInCacheAction(transferId)

            data class CacheUoms(
                override val transferId: ErpId,
                val uomsAsync: suspend CoroutineScope.() -> Try<List<UnitOfMeasure>>,
            ) : PutInCacheAction(transferId)
        }

        /**
         * Requests to read cached data; each carries the deferred the actor completes with the
         * answer, or with null.
         */
        sealed class GetFromCacheAction(transferId: ErpId) : CacheAction(transferId) {

            data class GetCachedProducts(
                override val transferId: ErpId,
                val productsCompletable: CompletableDeferred<List<ProductVariant>?>,
            ) : GetFromCacheAction(transferId)

            /**
             * lotIds decides whether the request must wait for a pending CacheLots, not which lots
             * are returned.
             */
            data class GetCachedLots(
                override val transferId: ErpId,
                val lotIds: List<ErpId>,
                val lotsCompletable: CompletableDeferred<List<StockProductionLot>?>,
            ) : GetFromCacheAction(transferId)

            data class GetCachedUoms(
                override val transferId: ErpId,
                val uomsCompletable: CompletableDeferred<List<UnitOfMeasure>?>,
            ) : GetFromCacheAction(transferId)
        }
    }
}
