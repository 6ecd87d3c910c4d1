/*
 * Produces a lot's quick-info screen data as a flow of UI states: a loading state first, then
 * either success with the lot and its quants or a bare error. Both invoke overloads end in
 * getQuickInfoData; the one taking an id fetches the lot from the repository first.
 * getQuickInfoData loads the lot's quants, adds date fields taken from the lots those quants
 * reference, and wraps the result in LotData. The flow body runs on Dispatchers.Default.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetLotDataUseCase(private val infoRepository: InfoRepository) {

    /**
     * For a lot that is already loaded, so no lot fetch is made; any failure becomes UiState.Error
     * with no details, and the Try's error is dropped.
     */
    operator fun invoke(
        lot: StockProductionLot,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<QuickInfoData.LotData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))

        val quickInfoDataAllTryResult = getQuickInfoData(lot, quickInfoSettingsData)

        when (quickInfoDataAllTryResult) {
            is Try.Success -> {
                emit(UiState.Success(quickInfoDataAllTryResult.value))
            }

            is Try.Error -> {
                emit(UiState.Error())
            }
        }
    }.flowOn(Dispatchers.Default)

    operator fun invoke(
        lotId: ErpId,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<QuickInfoData.LotData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))
        // If this fetch fails, the flow emits Error and no quant or date queries are made.
        val lotTryResult = infoRepository.getLot(lotId)

        when (lotTryResult) {
            is Try.Success -> {
                val quickInfoDataAllTryResult =
                    getQuickInfoData(lotTryResult.value, quickInfoSettingsData)

                when (quickInfoDataAllTryResult) {
                    is Try.Success -> {
                        emit(UiState.Success(quickInfoDataAllTryResult.value))
                    }

                    is Try.Error -> {
                        emit(UiState.Error())
                    }
                }
            }

            is Try.Error -> {
                emit(UiState.Error())
            }
        }
    }.flowOn(Dispatchers.Default)

    private suspend fun getQuickInfoData(
        lot: StockProductionLot,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Try<QuickInfoData.LotData> {

        // The quants are filtered by this lot's id and by the configured location type, and sorted
        // by location_id ascending.
        val quantitiesTryResult = infoRepository.getQuants(
            buildList {
                add(OEDomain.eq("lot_id", lot.id))
                add(DefaultWarehouseConfig.getLocationTypeForSearchQuants())
                // The non-zero quantity filter is only added on servers reporting version 11 or
                // higher, so on older servers quants with zero quantity can show up.
                if (ErpService.getInstance().isV11AndHigher) {
                    add(OEDomain.neq("quantity", 0))
                }
            },
            ErpPageController(0, 0, "location_id ASC"),
            StockQuantity.fields(StockQuantity.getFieldsQuickInfo())
        )

        return when (quantitiesTryResult) {
            is Try.Success -> {
                // Lot keys are taken from the quants and deduplicated, so keys 7, 7, 9 lead to one
                // getLots call for [7, 9]; if there are no keys, the quant result is returned
                // without dates.
                quantitiesTryResult.value
                    .mapNotNull { it.lot?.key }
                    .distinct()
                    .takeUnless { it.isEmpty() }
                    ?.let { lotsIds ->
                        val lotAdditionalInfo = infoRepository.getLots(
                            lotsIds, setOf(
                                StockProductionLot.getLifeExpirationDateField(),
                                "use_date",
                                "alert_date"
                            )
                        )

                        // A failed date fetch replaces the whole result with that error, even
                        // though the quants loaded.
                        when (lotAdditionalInfo) {
                            is Try.Success -> {
                                Try {
                                    // Keyed by lot id; if the same id appears more than once, the
                                    // last lot wins.
                                    val lotsMap = lotAdditionalInfo.value.associateBy { it.id }

                                    // Copy the lot dates onto each quant of that lot
                                    quantitiesTryResult.value.forEach { quantity ->
                                        quantity.lot?.key?.let { lotId ->
                                            lotsMap[lotId]?.let {
                                                // The quant objects are changed in place; a quant
                                                // whose lot is missing from lotsMap keeps its
                                                // current dates.
                                                quantity.expirationDate = it.lifeDate
                                                quantity.bestBeforeDate = it.bestBeforeDate
                                                quantity.alertDate = it.alertDate
                                            }
                                        }
                                    }
                                    quantitiesTryResult.value
                                }
                            }
                            is Try.Error -> lotAdditionalInfo
                        }
                    } ?: quantitiesTryResult

            }
            is Try.Error -> {
                quantitiesTryResult
            }
        }.flatMap {
            Try {
                QuickInfoData.LotData(
                    lot = lot, quants = it, quickInfoSettingsData = quickInfoSettingsData
                )
            }
        }
    }
}
