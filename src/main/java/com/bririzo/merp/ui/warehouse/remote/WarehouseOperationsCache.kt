/*
 * Keeps process-wide lookup tables of picking types, warehouses and companies, keyed by ErpId and
 * each wrapped in a synchronized map. Callers fill them through the cache methods and read them
 * back whole or by a list of ids. clearCache empties all three at once.
 */
package com.bririzo.merp.ui.warehouse.remote

import com.bririzo.merp.remote.dto.response.model.ErpId
import com.bririzo.merp.ui.warehouse.model.Company
import com.bririzo.merp.ui.warehouse.model.StockPickingType
import com.bririzo.merp.ui.warehouse.model.Warehouse
import java.util.Collections
import kotlin.jvm.JvmStatic

object WarehouseOperationsCache {
    private val stockPickingTypes = Collections.synchronizedMap(
        mutableMapOf<ErpId, StockPickingType>())
    private val warehouses = Collections.synchronizedMap(
        mutableMapOf<ErpId, Warehouse>())
    private val companies = Collections.synchronizedMap(
        mutableMapOf<ErpId, Company>())

    /**
     * An id that is already stored is overwritten, so when a list holds duplicates the last item
     * wins.
     */
    fun cachePickingTypes(pickingTypes: List<StockPickingType>) {
        pickingTypes.forEach {
            stockPickingTypes[it.id] = it
        }
    }

    fun cacheWarehouses(warehouses: List<Warehouse>) {
        warehouses.forEach {
            this.warehouses[it.id] = it
        }
    }

    @JvmStatic
    fun cacheCompanies(companies: List<Company>) {
        companies.forEach {
            this.companies[it.id] = it
        }
    }

    fun getCachedPickingTypes(): List<StockPickingType> {
        return stockPickingTypes.values.toList()
    }

    /**
     * Results follow the order of ids. Uncached ids are dropped, and repeated ids give repeated
     * entries: with only 1 cached, [1, 9, 1] gives two items.
     */
    fun getCachedPickingTypes(ids: List<ErpId>): List<StockPickingType> {
        return ids.mapNotNull {
            stockPickingTypes[it]
        }
    }

    fun getCachedWarehouses(): List<Warehouse> {
        return warehouses.values.toList()
    }

    fun getCachedWarehouses(ids: List<ErpId>): List<Warehouse> {
        return ids.mapNotNull {
            warehouses[it]
        }
    }

    fun getCachedWarehouse(id: ErpId): Warehouse? {
        return warehouses[id]
    }

    fun getCachedCompanies(ids: List<ErpId>): List<Company> {
        return ids.mapNotNull {
            companies[it]
        }
    }

    @JvmStatic
    fun clearCache() {
        stockPickingTypes.clear()
        warehouses.clear()
        companies.clear()
    }
}
