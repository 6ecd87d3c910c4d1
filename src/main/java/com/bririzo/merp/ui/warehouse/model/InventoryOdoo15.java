/*
 * Shared read-only view of one inventory count line: its id, product, owner, location, package,
 * lot, unit of measure, tracking mode, counted quantity and expected quantity.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

public interface InventoryOdoo15 {
    ErpId getId();
    ErpIdPair getProductOwner();
    ErpIdPair getProduct();
    ErpIdPair getLocation();
    ErpIdPair getPackage();
    ErpIdPair getUnitsOfMeasure();
    String getProductTracking();
    ErpIdPair getLot();
    /**
     * Counted quantity, as opposed to getTheoreticalQty, the quantity the system expects.
     */
    float getRealQty();
    float getTheoreticalQty();
}
