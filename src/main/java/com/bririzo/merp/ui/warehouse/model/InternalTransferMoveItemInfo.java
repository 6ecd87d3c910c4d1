/*
 * Immutable value holder describing one item for an internal transfer move: product, lot,
 * location, owner and package ids plus a float quantity. The constructor stores each argument as
 * given, without checks, so any id may be null when the caller passes null.
 */
package com.bririzo.merp.ui.warehouse.model;

import com.bririzo.merp.remote.dto.response.model.ErpId;

public class InternalTransferMoveItemInfo {
    private final ErpId productId;
    private final ErpId lotId;
    private final ErpId locationId;
    private final ErpId ownerId;
    private final ErpId packageId;
    /**
     * Stored as float, like the quantities read elsewhere through getFloatValue.
     */
    private final float qty;

    public InternalTransferMoveItemInfo(ErpId productId, ErpId lotId, ErpId locationId, ErpId ownerId, ErpId packageId, float qty) {
        this.productId = productId;
        this.lotId = lotId;
        this.locationId = locationId;
        this.ownerId = ownerId;
        this.packageId = packageId;
        this.qty = qty;
    }

    public ErpId getProductId() {
        return productId;
    }

    public ErpId getLotId() {
        return lotId;
    }

    public ErpId getLocationId() {
        return locationId;
    }

    public ErpId getOwnerId() {
        return ownerId;
    }

    public ErpId getPackageId() {
        return packageId;
    }

    public float getQty() {
        return qty;
    }
}
