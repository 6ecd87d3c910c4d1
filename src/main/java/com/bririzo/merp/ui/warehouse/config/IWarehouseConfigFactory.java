package com.bririzo.merp.ui.warehouse.config;

import android.content.Context;

/**
 * Creates the warehouse config. DefaultWarehouseConfig.creator() returns a factory that ignores
 * the context.
 */
public interface IWarehouseConfigFactory {

    /**
     * Create config instance from context
     */
    IWarehouseConfig config(Context context);
}
