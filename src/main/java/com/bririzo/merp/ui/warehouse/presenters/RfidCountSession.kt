/*
 * Tracks which filter domains have had their counted quantities reset for one location, so each
 * domain is reset only once per session. ensureReset runs the reset use case on the main
 * dispatcher and records each emitted batch of ids as both reset and unapplied. It reports start,
 * batches, finish and failure through Listener. Callers check isReady before using a domain, drain
 * ids with takeUnapplied, may hand some back with returnUnapplied, and call end to clear all
 * state.
 */
package com.bririzo.merp.ui.warehouse.presenters

import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.domain.ResetCountedQuantitiesUseCase
import com.bririzo.merp.util.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RfidCountSession(
    private val coroutineScope: CoroutineScope,
    private val resetCountedQuantities: ResetCountedQuantitiesUseCase,
    locationId: ErpId,
    private val listener: Listener
) {

    private val locationTerm = OEDomain.eq("location_id", locationId)
    /**
     * Holds only domains whose reset succeeded; a failed domain is left out, so a later
     * ensureReset retries it.
     */
    private val resetFilters = hashSetOf<Filters>()
    /**
     * Every id reported reset this session; it is passed to each later reset and limits what
     * returnUnapplied accepts.
     */
    private val resetIds = hashSetOf<ErpId>()
    private val unapplied = hashSetOf<ErpId>()

    var isResetting: Boolean = false
        private set

    fun isReady(filters: List<Any>): Boolean {
        return !isResetting && Filters(filters) in resetFilters
    }

    fun ensureReset(domain: List<Any>) {
        val filters = Filters(domain)
        // Only one reset runs at a time; a call made during a reset is dropped rather than queued.
        if (isResetting || filters in resetFilters) {
            return
        }

        isResetting = true
        listener.onResetStarted()
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val result = try {
                // The location term is appended as a single domain element
                resetCountedQuantities(domain.plus(element = locationTerm), resetIds.toSet())
                    .collect { onQuantsReset(it) }
                Try.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Try.Error(e)
            }
            isResetting = false
            if (result is Try.Success) {
                resetFilters.add(filters)
                listener.onResetFinished()
            }
            if (result is Try.Error) {
                // An error without a throwable gets a fallback, so the listener always receives
                // one.
                val e = result.error ?: IllegalStateException("Counted quantity reset failed")
                Logger.e(TAG, "Counted quantity reset failed", e)
                listener.onResetFailed(e)
            }
        }
    }

    fun takeUnapplied(): Set<ErpId> {
        return unapplied.toSet()
            .also { unapplied.clear() }
    }

    fun returnUnapplied(ids: Collection<ErpId>) {
        ids.forEach {
            // Ids never reported reset are ignored.
            if (it in resetIds)
                unapplied.add(it)
        }
    }

    fun end() {
        resetFilters.clear()
        resetIds.clear()
        unapplied.clear()
    }

    private fun onQuantsReset(ids: List<ErpId>) {
        resetIds.addAll(ids)
        unapplied.addAll(ids)
        listener.onQuantsReset(ids)
    }

    // Compares domains by the deep content of their terms
    private class Filters(filters: List<Any>) {

        private val terms: Array<Any> = filters.toTypedArray()

        /**
         * Order matters: terms [a, b] and [b, a] make different domains.
         */
        override fun equals(other: Any?): Boolean {
            return other is Filters && terms.contentDeepEquals(other.terms)
        }

        override fun hashCode(): Int {
            return terms.contentDeepHashCode()
        }

    }

    interface Listener {
        fun onResetStarted()
        fun onQuantsReset(ids: List<ErpId>)
        fun onResetFinished()
        fun onResetFailed(error: Throwable)
    }

    private companion object {
        const val TAG = "RfidCountSession"
    }

}
