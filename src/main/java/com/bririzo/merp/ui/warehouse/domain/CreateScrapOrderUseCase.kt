/*
 * Resolves the product variant for a scrap order, starts the scrap through runScrapAsync, and
 * reports progress as a Flow of UI states. When productData is supplied, it is wrapped directly,
 * with no loading state or lookup. Otherwise the product is fetched by picking id and the pack
 * operation's product key. A missing product ends the flow with an error before any scrap is
 * started.
 */
package com.bririzo.merp.ui.warehouse.domain

import android.app.Activity

import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.dto.response.model.ErpIdPair
import com.bririzo.merp.remote.dto.response.model.ErpRecord
import com.bririzo.merp.ui.warehouse.runScrapAsync
import com.bririzo.merp.ui.warehouse.model.PackOperation
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.repositories.WarehouseTransferRepository
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.withTraceUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CreateScrapOrderUseCase(
    private val warehouseTransferRepository: WarehouseTransferRepository
) {
    operator fun invoke(
        activity: Activity,
        packOperation: PackOperation,
        location: ErpRecord,
        lot: ErpIdPair?,
        owner: ErpIdPair?,
        pack: ErpIdPair?,
        productData: ErpRecord?,
        pickingId: ErpId,
        currentQty: Float
    ): Flow<UiState<ProductVariant>> = flow<UiState<ProductVariant>> {

        var productVariant: ProductVariant

        if (productData != null) {
            productVariant = ProductVariant(productData)
        } else {
            emit(UiState.Loading())

            val defaultCode = packOperation.product.key

            val product = getOrNull(
                warehouseTransferRepository.getProduct(pickingId, defaultCode)
            )

            if (product == null) {
                emit(UiState.Error())
                // Returning here skips runScrapAsync, so no scrap is attempted without a resolved
                // product.
                return@flow
            }

            productVariant = product
        }

        // Called with the variant from either branch; its return value is not used, so the success
        // state below carries only the variant.
        runScrapAsync(activity,
            productVariant,
            location,
            currentQty,
            lot,
            owner,
            pack,
            pickingId
        )

        emit(UiState.Success(productVariant))

    }.withTraceUiState("CreateScrapOrderUseCase.invoke")
}
