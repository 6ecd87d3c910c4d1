/*
 * Builds the quick-info data for a stock location as a flow of UI states, emitting a loading state
 * and then the converted result. Both invoke overloads lead into getQuickInfoData, which queries
 * the quants under the location and wraps them with the location and the settings. The ErpId
 * overload first fetches the location from the repository and chains the quant query onto it with
 * flatMap.
 */
package com.bririzo.merp.ui.warehouse.domain

import com.bririzo.merp.util.toUiState
import com.bririzo.merp.R
import com.bririzo.merp.model.domain.OEDomain
import com.bririzo.merp.remote.ErpService
import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.request.ErpPageController
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig
import com.bririzo.merp.ui.warehouse.framents.QuickInfoSettingsData
import com.bririzo.merp.ui.warehouse.model.QuickInfoData
import com.bririzo.merp.ui.warehouse.model.StockLocation
import com.bririzo.merp.ui.warehouse.model.StockQuantity
import com.bririzo.merp.ui.warehouse.repositories.InfoRepository
import com.bririzo.merp.util.UiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetLocationDataUseCase(
    private val infoRepository: InfoRepository
) {
    operator fun invoke(
        location: StockLocation,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<QuickInfoData.LocationData>> = flow {
        // The loading state goes out before the suspending query, so a collector can show progress
        // while the repository works.
        emit(UiState.Loading(R.string.progress_load_dataset))
        val locationInfo = getQuickInfoData(location, quickInfoSettingsData)
        emit(locationInfo.toUiState())
    }

    operator fun invoke(
        locationId: ErpId,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Flow<UiState<QuickInfoData.LocationData>> = flow {
        emit(UiState.Loading(R.string.progress_load_dataset))
        val res =  infoRepository.getLocation(locationId)
            .flatMap {
                getQuickInfoData(it, quickInfoSettingsData)
            }
        emit(res.toUiState())
    }

    private suspend fun getQuickInfoData(
        location: StockLocation,
        quickInfoSettingsData: QuickInfoSettingsData
    ): Try<QuickInfoData.LocationData> {
        // One domain list serves both the grouped and the ungrouped quant query.
        val domain = listOf(
            OEDomain.childOf("location_id", location.id),
            DefaultWarehouseConfig.getLocationTypeForSearchQuants()
        )

        // The settings flag picks between quants grouped by product and a plain quant list.
        val quantsResult = if (quickInfoSettingsData.isGroupingQuants) {
            infoRepository.getQuantsGroupedByProduct(domain)
        } else {
            // When isV15AndHigher is true, quants sort by location, inventory date, product,
            // package, lot and owner; otherwise an empty order string is passed.
            val order = if (ErpService.getInstance().isV15AndHigher()) {
                "location_id ASC, inventory_date ASC, product_id ASC, package_id ASC, lot_id ASC, owner_id ASC"
            } else {
                ""
            }

            val controller = ErpPageController(0, 0, order)

            val fields = StockQuantity.fields(StockQuantity.getFieldsQuickInfo())

            infoRepository.getQuants(
                domain,
                controller,
                fields
            )
        }

        // The quant result is wrapped with the original location and the settings, so the view
        // receives all three together.
        return quantsResult.map { quantsData ->
            QuickInfoData.LocationData(location, quantsData, quickInfoSettingsData)
        }
    }
}
