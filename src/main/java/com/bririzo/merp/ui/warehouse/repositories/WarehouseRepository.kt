/*
 * Declares suspending lookups for warehouses, stock picking types and companies, each result
 * wrapped in Try.
 */
package com.bririzo.merp.ui.warehouse.repositories

import com.bririzo.merp.remote.Try
import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse

interface WarehouseRepository {

    suspend fun getWarehouse(id: ErpId): Try<Warehouse>

    suspend fun getWarehouses(): Try<List<Warehouse>>

    suspend fun getStockPickingTypes(): Try<List<StockPickingType>>

    suspend fun getStockPickingTypesNoReload(): Try<List<StockPickingType>>

    /**
     * The load methods fetch records for a caller-supplied list of ids, while the get methods take
     * a single id or none.
     */
    suspend fun loadWarehouses(ids: List<ErpId>): Try<List<Warehouse>>

    suspend fun loadStockPickingTypes(ids: List<ErpId>): Try<List<StockPickingType>>

    suspend fun loadCompanies(ids: List<ErpId>): Try<List<Company>>

}
