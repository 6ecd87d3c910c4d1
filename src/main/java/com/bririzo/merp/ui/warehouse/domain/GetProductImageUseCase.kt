/*
 * Fetches images for a list of products and reports them as a map from each product id to its own
 * UI state. The first emission marks every requested id as Loading. The second emission comes from
 * a single repository call and holds either per-product success or error entries, or an error for
 * every id when the call fails.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrDefault
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetProductImageUseCase(
    private val infoRepository: InfoRepository,
) {

    operator fun invoke(productIds: List<ErpId>): Flow<Map<ErpId, UiState<String>>> = flow {
        val initialMap = productIds.associateWith { UiState.Loading }
        emit(initialMap)

        val fields = setOf("image_256", "image_1024", "image_medium", "image")
        val productsResponse = infoRepository.getProducts(productIds.toList(), fields)

        // Only products present in the response become keys here, so on success a requested id the
        // repository does not return is absent from the second map.
        val imageResult = productsResponse.mapSuccess { products ->
            products.associate { variant ->
                variant.id to variant.imageMedium.nonEmptyOrUiStateError()
            }
        }

        // On a failed request every requested product is marked as an error
        val imageResultWithErrors = imageResult.getOrDefault(productIds.associateWith { UiState.error })

        emit(imageResultWithErrors)
    }

    /**
     * A null or empty image string is treated as an error rather than a successful empty image.
     */
    private fun String?.nonEmptyOrUiStateError(): UiState<String> =
        if (isNullOrEmpty()) UiState.error else UiState.Success(this)
}
