/*
 * Builds the state filter used to list stock pickings, one filter per list category. getDomain
 * returns an array of conditions built with OEDomain, or null for ALL, meaning no filter. Some
 * categories depend on the server version reported by ErpService, so one constant can give
 * different filters on different servers. LATE reads the device clock on every call.
 */
package com.bririzo.merp.ui.warehouse.util;

import com.bririzo.merp.model.domain.OEDomain;
import com.bririzo.merp.remote.ErpService;
import com.bririzo.merp.ui.warehouse.model.StockPicking;
import com.bririzo.merp.util.ValueHelper;

import java.util.Date;

public enum StockPickingDomain {
    READY, READY_MANUFACTURING, WAITING, LATE, BACK_ORDER, READY_DONE, READY_AND_DONE, ALL;

    public Object[] getDomain() {
        switch (this) {
            case ALL:
                return null;
            case READY:
                return OEDomain.create(OEDomain.in("state", new Object[]{StockPickingState.ASSIGNED.getValue()}));
            case READY_AND_DONE:
                return OEDomain.create(OEDomain.in("state", new Object[]{
                        StockPickingState.ASSIGNED.getValue(),
                        StockPickingState.DONE.getValue()}));
            case READY_MANUFACTURING:
                // v13 servers and any server that is neither v13 nor v8 get confirmed or
                // in-progress pickings; v8 uses its own four literal state names.
                if (ErpService.getInstance().isV13()) {
                    return OEDomain.create(OEDomain.in("state", new Object[]{StockPickingState.CONFIRMED.getValue(), StockPickingState.IN_PROGRESS.getValue()}));
                } else if (ErpService.getInstance().isV8()) {
                    return OEDomain.create(OEDomain.in("state",
                            new Object[]{"in_production", "confirmed", "ready", "new"}));
                } else {
                    return OEDomain.create(OEDomain.in("state", new Object[]{StockPickingState.
                            CONFIRMED.getValue(), StockPickingState.IN_PROGRESS.getValue()}));
                }
            case READY_DONE:
                return OEDomain.create(OEDomain.in("state", new Object[]{
                        StockPickingState.ASSIGNED.getValue(),
                        StockPickingState.PARTIALLY_AVAILABLE.getValue(),
                        StockPickingState.DONE.getValue()}));
            case WAITING:
                // Servers passing isV9Warehouse get confirmed or waiting pickings; all others get
                // only confirmed ones, through an equality condition.
                if (ErpService.getInstance().isV9Warehouse()) {
                    return OEDomain.create(OEDomain.in("state", new Object[]{
                            StockPickingState.CONFIRMED.getValue(),
                            StockPickingState.WAITING.getValue()}));
                } else {
                    return OEDomain.create(OEDomain.eq("state",
                            StockPickingState.CONFIRMED.getValue()));
                }
            // Late means still open (confirmed, waiting or assigned) with a scheduled date before
            // now, where now is the current time formatted with ERP_FULL_DATE_FORMAT; both
            // conditions go into a plain array without OEDomain.create.
            case LATE:
                return new Object[]{
                        OEDomain.in("state", new Object[]{
                                StockPickingState.CONFIRMED.getValue(),
                                StockPickingState.WAITING.getValue(),
                                StockPickingState.ASSIGNED.getValue()}),
                        OEDomain.lt(StockPicking.getScheduledDate(), ValueHelper.ERP_FULL_DATE_FORMAT.format(new Date()))
                };
            // Back orders are open pickings whose backorder_id is not false.
            case BACK_ORDER:
                return new Object[]{OEDomain.in("state", new Object[]{StockPickingState.CONFIRMED.getValue(),
                        StockPickingState.WAITING.getValue(),
                        StockPickingState.ASSIGNED.getValue()}),
                        OEDomain.notIs("backorder_id", Boolean.FALSE)
                };
            default:
                return null;
        }
    }
}
