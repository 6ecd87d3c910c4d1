/*
 * Resolves two units of measure for a picking and gives each a cumulative inverse factor along its
 * parent path. invoke emits loading, then uses the picking's cached units only if they are
 * non-empty and contain both ids; otherwise it loads them from the repository by parent_path.
 * processUoms parses both paths, requires a shared root, and fetches any path members still
 * missing. calculateFactors then walks each path, and the result or an error state is emitted.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.notNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure
import com.bririzo.merp.ui.warehouse.remote.CacheService
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetUnitOfMeasureOdoo19UseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {

    fun invoke(
        pickingId: ErpId,
        packOperationUomId: ErpId,
        uomId: ErpId
    ): Flow<UiState<WarehouseOperationUnitsOfMeasure>> = flow {
        emit(UiState.loading)

        getCachedUoms(pickingId)
            .toUomMap()
            .validate { it.containsKey(packOperationUomId) && it.containsKey(uomId) }
            .let { cached -> if (cached is Try.Success) cached else loadUoms(pickingId, packOperationUomId, uomId).toUomMap() }
            .flatMap { uoms -> processUoms(uoms, pickingId, packOperationUomId, uomId) }
            .fold(
                onSuccess = {
                    emit(UiState.Success(it))
                },
                onError = {
                    emit(if (it is ErrorUomsNotLinked) UiState.Error(R.string.no_link_between_uoms) else UiState.error)
                }
            )
    }

    private suspend fun getCachedUoms(pickingId: ErpId): Try<List<UnitOfMeasure>> =
        CacheService.getCachedUoms(pickingId).notNull().validate { it.isNotEmpty() }

    private suspend fun loadUoms(pickingId: ErpId, uomA: ErpId, uomB: ErpId): Try<List<UnitOfMeasure>> {
        // Each id gets two patterns, one for paths that start with it and one for paths that
        // contain it as an inner segment, so the unit and every unit below it in the tree are
        // matched.
        val domain = OEDomain.or(
            listOf(
                OEDomain.eqLike("parent_path", "${uomA.longValue()}/%"),
                OEDomain.eqLike("parent_path", "%/${uomA.longValue()}/%"),
                OEDomain.eqLike("parent_path", "${uomB.longValue()}/%"),
                OEDomain.eqLike("parent_path", "%/${uomB.longValue()}/%"),
            )
        )
        return warehouseTransferRepository.getUomsByDomain(pickingId, domain)
    }

    private suspend fun loadUoms(pickingId: ErpId, uomsIds: List<ErpId>): Try<List<UnitOfMeasure>> {
        return warehouseTransferRepository.getUoms(pickingId, uomsIds)
    }

    private fun Try<List<UnitOfMeasure>>.toUomMap(): Try<Map<ErpId, UnitOfMeasure>> {
        // If an id repeats, the last unit in the list wins.
        return map { uoms -> uoms.associateBy(UnitOfMeasure::getId) }
    }

    // Walks the path from the root and gives each unit its cumulative factor relative to the root.
    private fun calculateFactors(
        path: List<ErpId>,
        uomMap: Map<ErpId, UnitOfMeasure>
    ): Map<ErpId, UnitOfMeasure> {
        val uoms = hashMapOf<ErpId, UnitOfMeasure>()
        // Factors multiply down the path: relative factors 1, 12 and 2 along [1, 5, 7] give
        // factor_inv 1, 12 and 24. Ids absent from the map are skipped and leave the product
        // unchanged.
        var invFactor = 1f
        for (id in path) {
            val uom = uomMap[id] ?: continue
            val record = UnitOfMeasure(uom as ErpRecord)
            invFactor *= record.relativeFactor
            val uomType = if (record.relativeUom == null) {
                UnitOfMeasure.UomType.REFERENCE
            } else {
                UnitOfMeasure.UomType.BIGGER
            }
            record.put("uom_type", uomType.value)
            record.put("factor_inv", invFactor)
            uoms[id] = record
        }
        return uoms
    }

    private suspend fun processUoms(
        preloadedUoms: Map<ErpId, UnitOfMeasure>,
        pickingId: ErpId,
        packOperationUomId: ErpId,
        productUomId: ErpId
    ): Try<WarehouseOperationUnitsOfMeasure> {
        val diff = preloadedUoms[packOperationUomId]?.parentPath?.parsePath()
        val pouom = preloadedUoms[productUomId]?.parentPath?.parsePath()

        // A missing unit, a missing path or a path with a non-numeric segment all count as not
        // linked.
        if (diff.isNullOrEmpty() || pouom.isNullOrEmpty()) {
            return Try.Error(ErrorUomsNotLinked())
        }

        // Paths list ids from the root, so different first ids mean the units belong to different
        // trees.
        if (diff.first() != pouom.first()) {
            return Try.Error(ErrorUomsNotLinked())
        }

        val addedPath = HashSet<ErpId>().apply {
            addAll(diff)
            addAll(pouom)
        }

        val uoms = if (preloadedUoms.keys.containsAll(addedPath)) {
            preloadedUoms
        } else {
            val wastedIds = addedPath.minus(preloadedUoms.keys)
            // Only the missing ids are requested, and a failed request returns its error from
            // processUoms at once.
            val rest = loadUoms(pickingId, wastedIds.toList()).toUomMap().fold(
                onSuccess = {
                    it
                },
                onError = {
                    return Try.Error(it)
                }
            )

            // On a duplicate key the right operand wins, so preloaded units take precedence.
            rest + preloadedUoms
        }

        // Each path ends with its own unit, so that unit carries the full product. A null at
        // either lookup becomes an error.
        return calculateFactors(diff, uoms)[packOperationUomId].notNull().flatMap { packUom ->
            calculateFactors(pouom, uoms)[productUomId].notNull().map { productUom ->
                WarehouseOperationUnitsOfMeasure(packUom, productUom)
            }
        }
    }

    // Parses a "1/5/7/" style parent path into ids; null if any part is not a number.
    private fun String.parsePath(): List<ErpId>? {
        // "1/5/7/" gives ids 1, 5 and 7. An empty path splits into one blank part and so returns
        // null.
        val ids = trim('/').split('/')
        val result = ArrayList<ErpId>(ids.size)
        for (id in ids) {
            result += ErpId(id.toLongOrNull() ?: return null)
        }
        return result
    }

}
