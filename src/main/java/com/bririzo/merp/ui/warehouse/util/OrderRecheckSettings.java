/*
 * Adds the blind order recheck flag to the shared menu settings base, passing false as its
 * fallback.
 */
package com.bririzo.merp.ui.warehouse.util;

import java.util.Map;

public class OrderRecheckSettings extends BaseMenuSettings {

    public OrderRecheckSettings(Map<String, Boolean> settings) {
        super(settings);
    }

    public boolean isBlindRecheck() {
        return getOrDefault("blind_order_recheck", false);
    }
}
