/*
 * Immutable value holder for one forecast line built by ForecastedInfo, storing its constructor
 * arguments unchanged.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;
import com.bririzo.merp.remote.dto.response.model.ErpIdPair;

public class ForecastedItem {
    /**
     * At most one of saleOrder and mrpProduction is non-null; picking can still be set from the
     * move, with a key but no name.
     */
    private final ErpIdPair saleOrder;
    /**
     * Quantity of the line, 0 when the report gave none.
     */
    private final float forecasted;
    /**
     * Null unless the move's picking leads through sale_id to a partner with a name.
     */
    private final String customer;
    private final String uom;
    private final ErpIdPair picking;
    private final ErpIdPair mrpProduction;
    /**
     * Id of the outgoing move of the line.
     */
    private final ErpId moveId;

    public ForecastedItem(ErpIdPair saleOrder, float forecasted, String customer, String uom, ErpIdPair picking, ErpIdPair mrpProduction, ErpId moveId) {
        this.saleOrder = saleOrder;
        this.forecasted = forecasted;
        this.customer = customer;
        this.uom = uom;
        this.picking = picking;
        this.mrpProduction = mrpProduction;
        this.moveId = moveId;
    }

    public ErpIdPair getSaleOrder() {
        return saleOrder;
    }

    public float getForecasted() {
        return forecasted;
    }

    public String getCustomer() {
        return customer;
    }

    public String getUom() {
        return uom;
    }

    public ErpIdPair getPicking() {
        return picking;
    }

    public ErpIdPair getMrpProduction() {
        return mrpProduction;
    }

    public ErpId getMoveId() {
        return moveId;
    }
}
