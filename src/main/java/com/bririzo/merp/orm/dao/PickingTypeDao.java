/*
 * Declares the picking type cache: save one or many, find one by ERP id, or read them all.
 */
package com.bririzo.merp.orm.dao;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.StockPickingType;

import java.util.List;

public interface PickingTypeDao {
    void savePickingType(StockPickingType pickingType);
    StockPickingType getPickingType(ErpId pickingType);
    void saveAll(List<StockPickingType> pickingTypes);
    List<StockPickingType> getAll();
}
