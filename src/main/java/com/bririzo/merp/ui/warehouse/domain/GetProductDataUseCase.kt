/*
 * Produces the warehouse quick-info state for one product variant as a flow: first a loading
 * state, then either success carrying ProductData or an error. Both invoke overloads lead into
 * getQuickInfoData. That routine starts the currency lookup alongside the work, loads the
 * variant's stock quants, copies expiry dates from their lots onto them, and finally attaches the
 * currency symbol. Failures come back as Try values and become UiState.Error at the flow boundary.
 * The flows run on Dispatchers.Default.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.remote.getOrNull
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.ProductVariant
import com.bririzo.merp.ui.warehouse.model.QuickInfoData.ProductData
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetProductDataUseCase(
    private val infoRepository: InfoRepository
) {

    operator fun invoke(
        productId: ErpId,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<ProductData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))

        // Fetches the variant by id first; if that lookup fails, the flow emits an error and never
        // queries quants.
        when (val product = infoRepository.getProduct(productId)) {
            is Try.Error -> emit(UiState.Error())
            is Try.Success -> {
                emit(
                    when (val data = getQuickInfoData(product.value, quickInfoSettingsData)) {
                        is Try.Error -> UiState.Error()
                        is Try.Success -> UiState.Success(data.value)
                    }
                )
            }
        }
    }.flowOn(Dispatchers.Default)


    /**
     * Overload for callers that already hold the variant, so no product fetch happens; it emits
     * the same sequence of states as the id-based overload.
     */
    operator fun invoke(
        product: ProductVariant,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<ProductData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))

        emit(
            when (val data = getQuickInfoData(product, quickInfoSettingsData)) {
                is Try.Error -> UiState.Error()
                is Try.Success -> UiState.Success(data.value)
            }
        )
    }.flowOn(Dispatchers.Default)

    /**
     * Quant and lot requests run one after the other while the currency request runs alongside
     * them. If quants or lots fail, that error is returned without awaiting the currency, though
     * coroutineScope still waits for the currency coroutine to finish before returning.
     */
    private suspend fun getQuickInfoData(
        productVariant: ProductVariant,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Try<ProductData> = coroutineScope {
        // The currency is only looked up when the product also has a category
        val getCurrencyTask = productVariant.currencyId?.key
            ?.takeIf { productVariant.productCategoryId != null }
            ?.let { currencyId ->
                async {
                    // getOrNull turns a failed currency lookup into null, so a missing symbol does
                    // not fail the whole result.
                    infoRepository.getCurrency(currencyId).getOrNull()
                }
            }

        // Quants are filtered to this variant and to the configured location type; zero-quantity
        // quants are excluded only when ErpService reports isV11AndHigher.
        val domain = buildList {
            add(OEDomain.eq("product_id", productVariant.id))
            add(DefaultWarehouseConfig.getLocationTypeForSearchQuants())
            if (ErpService.getInstance().isV11AndHigher) {
                add(OEDomain.neq("quantity", 0))
            }
        }

        // Results come back ordered by location_id ascending.
        val quants = infoRepository.getQuants(
            domain,
            ErpPageController(0, 0, "location_id ASC"),
            StockQuantity.fields(StockQuantity.getFieldsQuickInfo())
        )

        // Copies the expiration dates of each quant's lot onto the quant
        val quantsWithLots: Try<List<StockQuantity>> = when (quants) {
            is Try.Error -> quants
            is Try.Success -> {
                val quantList = quants.value
                // Quants without a lot are dropped, and the ids are deduplicated so each lot is
                // requested once; for example, three quants on lot 7 and one on lot 9 give the
                // list [7, 9].
                val lotsIds = quantList.mapNotNull { it.lot?.key }
                    .distinct()

                // When no quant has a lot, the lot request is skipped and the quants are returned
                // unchanged.
                if (lotsIds.isEmpty()) {
                    Try.Success(quantList)
                } else {
                    when (
                        val lots = infoRepository.getLots(
                            lotsIds,
                            setOf(
                                StockProductionLot.getLifeExpirationDateField(),
                                "use_date",
                                "alert_date"
                            )
                        )
                    ) {
                        is Try.Error -> lots
                        is Try.Success -> try {
                            val lotsById = lots.value.associateBy { it.id }
                            quantList.forEach { quant ->
                                val lot = quant.lot?.key?.let { lotsById[it] } ?: return@forEach
                                // This changes the quant objects in place, so the success value is
                                // the same list instance as the one that was fetched.
                                quant.expirationDate = lot.lifeDate
                                quant.bestBeforeDate = lot.bestBeforeDate
                                quant.alertDate = lot.alertDate
                            }
                            Try.Success(quantList)
                        } catch (error: Throwable) {
                            Try.Error(error)
                        }
                    }
                }
            }
        }

        when (quantsWithLots) {
            is Try.Error -> quantsWithLots
            is Try.Success -> try {
                // This is null when no currency task was started, because of a missing category or
                // currency, or when its lookup failed.
                val currencySymbol = getCurrencyTask?.await()?.currencySymbol

                // This writes onto the variant passed in, so the caller's object changes as well.
                productVariant.currencySymbol = currencySymbol

                Try.Success(
                    ProductData(
                        productVariant,
                        quantsWithLots.value,
                        quickInfoSettingsData
                    )
                )
            } catch (error: Throwable) {
                Try.Error(error)
            }
        }
    }
}
