/*
 * Moves stock quants to a destination location, optionally into a package, by creating a relocate
 * wizard record on the ERP server and then confirming it. Each of the three public entry points
 * returns a cold Flow. That Flow emits Loading, and then one final state built with toUiState. One
 * entry point sends the given quant ids as they are. The other two first fetch quants by location,
 * or by parent location and product, and then send only those with a positive quantity. The quants
 * that are not sent are named in the result.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.model.action.BaseAction
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.model.fields.fields2many.impl.OE2ManyLinkOperation
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.ui.warehouse.util.FieldsProvider
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.toUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RelocateQuantUseCase(private val infoRepository: InfoRepository) {
    operator fun invoke(
        quantIds: List<ErpId>,
        locationId: ErpId,
        packageId: ErpId?,
        reason: String?
    ): Flow<UiState<RelocateResult>> =
        flow {
            emit(UiState.Loading)

            // The caller's ids are not filtered by quantity, so a successful result here is always
            // AllQuantsRelocated.
            val result = relocate(quantIds, locationId, packageId, reason)
                .mapAsync {
                    RelocateResult.AllQuantsRelocated
                }

            emit(result.toUiState())
        }

    operator fun invoke(
        fromLocationId: ErpId,
        toLocationId: ErpId,
        toPackageId: ErpId?,
        reason: String?
    ): Flow<UiState<RelocateResult>> =
        flow {
            emit(UiState.Loading)

            // Only the id and quantity fields are requested, because relocateQuants needs nothing
            // else. The unlimited page controller means every matching quant is fetched.
            val result =
                infoRepository.getQuants(
                    domain = listOf(
                        OEDomain.eq("location_id", fromLocationId),
                        DefaultWarehouseConfig.getLocationTypeForSearchQuants()
                    ),
                    pageController = ErpPageController.unlimitedUnsorted(),
                    fields = setOf("id", StockQuantity.getQuantityField())
                ).flatMapAsync { quants ->
                    return@flatMapAsync relocateQuants(quants, toLocationId, toPackageId, reason)
                }

            emit(result.toUiState())
        }

    operator fun invoke(
        productId: ErpId,
        fromParentLocationId: ErpId,
        toLocationId: ErpId,
        toPackageId: ErpId?,
        reason: String?
    ): Flow<UiState<RelocateResult>> {
        return flow {
            emit(UiState.Loading)

            // childOf matches quants in the given location and in its sub-locations, which narrows
            // the search to one product within that tree.
            val domain = arrayOf(
                OEDomain.childOf("location_id", fromParentLocationId),
                DefaultWarehouseConfig.getLocationTypeForSearchQuants(),
                OEDomain.eq("product_id", productId)
            )

            val result =
                infoRepository.getQuants(
                    domain = domain,
                    pageController = ErpPageController.unlimitedUnsorted(),
                    fields = setOf("id", StockQuantity.getQuantityField())
                ).flatMapAsync { quants ->
                    relocateQuants(quants, toLocationId, toPackageId, reason)
                }

            emit(result.toUiState())
        }
    }

    private suspend fun relocateQuants(
        quants: List<StockQuantity>,
        locationId: ErpId,
        packageId: ErpId?,
        reason: String?
    ): Try<RelocateResult> {
        // A quant whose id is null is skipped entirely and appears in neither list.
        val zeroQuants = mutableListOf<ErpId>()
        val positiveQuants = mutableListOf<ErpId>()

        for (quant in quants) {
            quant.id?.let {
                // A quantity of 0 or below goes to zeroQuants. For example, quantities 5, 0 and -2
                // give one positive id and two ids that are not relocated.
                if (quant.quantity > 0f) {
                    positiveQuants.add(it)
                } else {
                    zeroQuants.add(it)
                }
            }
        }

        // When no quant has a positive quantity, no create or confirm request is sent to the
        // server.
        val relocateResult =
            if (positiveQuants.isEmpty()) {
                Try.Success(null)
            } else {
                relocate(positiveQuants, locationId, packageId, reason)
            }

        return relocateResult
            .mapAsync {
                // Any zero or negative quant turns the result into NotPositiveQuantsNotRelocated,
                // even when the positive ones were moved.
                if (zeroQuants.isNotEmpty()) {
                    RelocateResult.NotPositiveQuantsNotRelocated(zeroQuants)
                } else {
                    RelocateResult.AllQuantsRelocated
                }
            }
    }

    private suspend fun relocate(quantIds: List<ErpId>,
                                 locationId: ErpId,
                                 packageId: ErpId?,
                                 reason: String?): Try<BaseAction> {
        val arguments = ErpRecord().apply {
            // Each quant id is wrapped as a to-many link operation for the quant_ids field.
            put("quant_ids", quantIds.map { OE2ManyLinkOperation(it) })
            put("dest_location_id", locationId)
            // A null or empty reason is sent as false instead of an empty string.
            put("message", reason?.takeIf { it.isNotEmpty() } ?: false)

            // The package is only sent when the relocate wizard has that field
            val fields = FieldsProvider.getInstance().getFields("stock.quant.relocate")
            if (fields != null && fields.contains("dest_package_id")) {
                // A null packageId is sent as false.
                put("dest_package_id", packageId ?: false)
            }
        }

        // The confirm call runs on the id returned by the create call.
        return infoRepository.createStockQuantRelocate(arguments)
            .flatMapAsync { relocationId ->
                infoRepository.confirmStockQuantRelocate(relocationId)
            }
    }
}
