/*
 * Builds a replenishment suggestion for a stock location as a flow of UI states. It takes the
 * product most recently packed at the location and finds locations in the same warehouse with a
 * higher removal priority that still hold that product. It picks the candidate with the lowest
 * removal priority and reads that location's warehouse. The steps are chained through Try, so each
 * one runs on the previous result, and the outcome becomes one success or error state.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ReplenishUseCase(
    private val infoRepository: InfoRepository,
) {

    /**
     * The flow builder is cold, so every collection repeats all repository queries from the start.
     */
    operator fun invoke(
        location: StockLocation,
    ): Flow<UiState<ReplenishResult>> = flow {
        // Loading is emitted before any query, so collectors see it first.
        emit(UiState.Loading())

        val fallbackPackOp = infoRepository.getPackOperations(
            listOf(OEDomain.eq("location_id", location.id)),
            ErpPageController(0, 0, "date DESC"),
            setOf("product_id"),
        ).map { it.first().product.key!! }

        // The product id found above drives the quant search that follows.
        val result = fallbackPackOp.andThen { product ->
            // Locations of the same warehouse with a higher removal priority that still hold the product
            val sourceLocations = infoRepository.getQuants(
                listOf(
                    OEDomain.gt("location_id.removal_prio", location.removalPriority),
                    OEDomain.eq("product_id", product),
                    OEDomain.gt("quantity", 0),
                    OEDomain.eq("location_id.warehouse_id", location.warehouse?.key),
                ),
                ErpPageController(),
                setOf("location_id"),
            ).map { quants -> quants.mapNotNull { it.location?.key }.distinct() }.validate { it.isNotEmpty() }

            // Sorting candidates by removal_prio ascending makes first() pick the closest higher
            // priority: for a requested priority of 10 with candidates at 20 and 30, the location
            // at 20 is chosen.
            val destinationLocation = sourceLocations.andThen { locations ->
                infoRepository.getLocations(
                    listOf(OEDomain.`in`("id", locations)),
                    ErpPageController(0, 0, "removal_prio ASC"),
                )
            }

            // The transfer takes the warehouse's operation types, so the warehouse is read whole.
            destinationLocation.map { it.first() }.andThen { mainLocation ->
                infoRepository.getWarehouses(listOf(OEDomain.eq("id", mainLocation.warehouse?.key))).map { warehouses ->
                    ReplenishResult(
                        product,
                        location,
                        mainLocation,
                        warehouses.first(),
                    )
                }
            }
        }

        // Every error in the chain maps to the same no_quants message, whichever step produced it.
        emit(
            when (result) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error(R.string.no_quants)
            }
        )
    }
}
