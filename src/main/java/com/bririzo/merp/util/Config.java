/*
 * Compile-time settings shared across the app: debug and cache switches, a log tag, and the
 * factories for warehouse configuration, licensing policy and billing products. Interface fields
 * are implicitly static and final, so each factory is created once, when its nested interface is
 * first used.
 */
package com.bririzo.merp.util;

import com.bririzo.merp.billing.IProductProvider;
import com.bririzo.merp.billing.WarehouseProductsProvider;
import com.bririzo.merp.enterprise.IPolicyFactory;
import com.bririzo.merp.enterprise.edd.EddLicensingManager;
import com.bririzo.merp.ui.warehouse.config.DefaultWarehouseConfig;
import com.bririzo.merp.ui.warehouse.config.IWarehouseConfigFactory;

public interface Config {

    boolean DEBUG_TRACE_REQUESTS = false;
    String TAG = "mERP";

    boolean ENABLE_CACHE = true;

    interface Warehouse {
        IWarehouseConfigFactory configFactory = DefaultWarehouseConfig.creator();
    }

    interface License {
        IPolicyFactory policyManager = EddLicensingManager.factory();

        IProductProvider productProvider = new WarehouseProductsProvider();
    }
}
