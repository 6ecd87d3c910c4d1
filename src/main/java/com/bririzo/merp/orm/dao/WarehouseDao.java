/*
 * Declares the warehouse cache: save one or many, find one by ERP id, or read them all.
 */
package com.bririzo.merp.orm.dao;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.Warehouse;

import java.util.List;

public interface WarehouseDao {
    void saveWarehouse(Warehouse warehouse);
    Warehouse getWarehouse(ErpId warehouseId);
    void saveAll(List<Warehouse> warehouses);
    List<Warehouse> getAll();
}
