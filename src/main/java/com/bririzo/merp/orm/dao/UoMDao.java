package com.bririzo.merp.orm.dao;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.ui.warehouse.model.UnitOfMeasure;

import java.util.List;

/**
 * Cache of units of measure, looked up by their ERP id.
 */
public interface UoMDao {
    void saveUoM(UnitOfMeasure uoM);
    UnitOfMeasure getUoM(ErpId uoMId);
    void saveAll(List<UnitOfMeasure> uoMs);
    List<UnitOfMeasure> getAll();
}
