/*
 * Turns the callback-driven scrap flow into a single suspend call: a child coroutine on Main
 * constructs ScrapFunctionality, and this function returns once that callback completes a shared
 * deferred.
 */
package com.bririzo.merp.ui.warehouse

import android.app.Activity

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.ProductVariant

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine-friendly wrapper around [ScrapFunctionality] that suspends
 * the caller until the scrap callback fires. [ScrapFunctionality] is
 * started on the Main dispatcher.
 */
suspend fun runScrapAsync(
    activity: Activity?,
    product: ProductVariant?,
    location: ErpRecord?,
    currentQty: Float,
    lot: ErpIdPair?,
    owner: ErpIdPair?,
    pack: ErpIdPair?,
    pickingId: ErpId?
) {
    // Ties the launched child to this call, so cancelling the caller cancels it too.
    coroutineScope {
        val completable = CompletableDeferred<Unit>()
        launch(Dispatchers.Main) {
            // The four callback arguments are discarded; only the fact that it was invoked
            // matters.
            ScrapFunctionality(activity, product, location, currentQty, lot, owner, pack, pickingId) { _, _, _, _ ->
                completable.complete(Unit)
            }
        }
        // Suspends until the callback runs; if it never runs, this call does not return.
        completable.await()
    }
}
