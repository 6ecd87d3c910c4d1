package com.bririzo.merp.billing.remote.model;

/**
 * State of a Google Play subscription token on this device, as shown beside each product.
 */
public enum TokenStatus {
    UNKNOWN,
    ASSIGNED,
    USED,
    AVAILABLE,
    INVALID
}
