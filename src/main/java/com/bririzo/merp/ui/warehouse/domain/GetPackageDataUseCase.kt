/*
 * Builds the quick-info view of a stock package as a flow of UI states: a loading state first,
 * then either success or an error with no details. Both entry points share one private path. It
 * fetches the package's quants at the package's location, copies lot dates onto them, sorts them
 * by product and wraps them with the package and the settings. The id-based entry point first
 * loads the package itself. All work runs on the default dispatcher.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockProductionLot
import com.bririzo.merp.ui.warehouse.model.StockQuantPackage
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetPackageDataUseCase(private val infoRepository: InfoRepository) {

    /**
     * Loads the quick info (quants with lot dates) for an already loaded package.
     */
    operator fun invoke(pack: StockQuantPackage, quickInfoSettingsData: QuickInfoSettingsData): Flow<UiState<QuickInfoData.PackageData>> = flow {
        // Loading is emitted before any repository call, so collectors see it before the outcome.
        emit(UiState.Loading(R.string.progress_load_dataset))

        val result = getQuickInfoData(pack, quickInfoSettingsData)
        emit(
            when (result) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error()
            }
        )
    }.flowOn(Dispatchers.Default)

    operator fun invoke(packId: ErpId, quickInfoSettingsData: QuickInfoSettingsData): Flow<UiState<QuickInfoData.PackageData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))

        val pack = infoRepository.getPackage(packId)
        // A failed package lookup skips the quant query entirely and ends as UiState.Error below.
        val result = when (pack) {
            is Try.Success -> getQuickInfoData(pack.value, quickInfoSettingsData)
            is Try.Error -> pack
        }

        emit(
            when (result) {
                is Try.Success -> UiState.Success(result.value)
                is Try.Error -> UiState.Error()
            }
        )
    }.flowOn(Dispatchers.Default)


    private suspend fun getQuickInfoData(pkg: StockQuantPackage, quickInfoSettingsData: QuickInfoSettingsData): Try<QuickInfoData.PackageData> {
        // Quants are filtered by package id and by the package's location; when the package has no
        // location, false is sent as the location_id value.
        val quantsResult = infoRepository.getQuants(
            domain = listOf(
                OEDomain.eq("package_id", pkg.id),
                OEDomain.eq("location_id", pkg.location?.key ?: false),
            ),
            pageController = ErpPageController(0, 0, "location_id ASC"),
            fields = StockQuantity.fields(StockQuantity.getFieldsQuickInfo()),
        )
        val quantsWithLots: Try<List<StockQuantity>> = when (quantsResult) {
            is Try.Success -> {
                val quants = quantsResult.value
                // Quants without a lot are skipped, and distinct() ensures each lot id is
                // requested once.
                val lotIds = quants.mapNotNull { it.lot?.key }.distinct()
                // With no lot ids, the lot request is not made and the quants pass through
                // unchanged.
                if (lotIds.isEmpty()) {
                    Try.Success(quants)
                } else {
                    infoRepository.getLots(
                        lotIds,
                        setOf(StockProductionLot.getLifeExpirationDateField(), "use_date", "alert_date")
                    ).mapTry { lots ->
                        // Copy the lot dates onto the quants that reference them
                        val lotMap = lots.associateBy { it.id }
                        // The quant objects are mutated in place; a quant whose lot is missing
                        // from the response keeps its previous dates.
                        quants.forEach { quant ->
                            val lotKey = quant.lot?.key ?: return@forEach
                            val lot = lotMap[lotKey] ?: return@forEach
                            quant.expirationDate = lot.lifeDate
                            quant.bestBeforeDate = lot.bestBeforeDate
                            quant.alertDate = lot.alertDate
                        }
                        Try.Success(quants)
                    }
                }
            }

            is Try.Error -> quantsResult
        }
        // sortedBy places quants with a null product value before all others.
        return quantsWithLots
            .mapTry { Try.Success(it.sortedBy { quant -> quant.product?.value }) }
            .mapTry { Try.Success(QuickInfoData.PackageData(pkg, it, quickInfoSettingsData)) }
    }
}
