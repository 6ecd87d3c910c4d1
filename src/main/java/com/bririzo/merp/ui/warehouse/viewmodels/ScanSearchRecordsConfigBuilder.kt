/*
 * Builds the camera scan search configuration from the current warehouse and transfer selection,
 * so that location and lot lookups each get an id to scope them.
 */
package com.bririzo.merp.ui.warehouse.viewmodels

import com.bririzo.merp.ui.warehouse.camera.ScanSearchRecordsConfig
import com.bririzo.merp.ui.warehouse.model.StockPicking
import com.bririzo.merp.ui.warehouse.model.TransferProductData
import com.bririzo.merp.ui.warehouse.model.Warehouse
import com.bririzo.merp.util.UiState
import com.bririzo.merp.util.getOrNull

internal class ScanSearchRecordsConfigBuilder {

    /**
     * Location search is scoped by the default warehouse id, and lot search by the selected
     * transfer's company id key; each is null when getOrNull yields no warehouse or no transfer is
     * selected.
     */
    suspend operator fun invoke(
        defaultWarehouseState: UiState<Warehouse>,
        selectedMainTransferData: StockPicking?,
        selectedTransferProductData: TransferProductData?,
        initialItemData: InitialItemsData
    ): ScanSearchRecordsConfig = ScanSearchRecordsConfig(
        locationConfig = ScanSearchRecordsConfig.LocationConfig(
            defaultWarehouseState.getOrNull()?.id,
        ),
        lotConfig = ScanSearchRecordsConfig.LotConfig(
            selectedMainTransferData?.companyId?.key,
        ),
    )
}
