/*
 * Adapts WarehouseTransferOdoo11Fragment to a raw Consumer: each accepted LoadingState is handed,
 * together with the held fragment, to one static method of that fragment class.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.util.LoadingState;

import java.util.function.Consumer;

public final class WarehouseTransferLoadingStateConsumer implements Consumer {
    public final WarehouseTransferOdoo11Fragment fragment;

    public WarehouseTransferLoadingStateConsumer(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.fragment = warehouseTransferOdoo11Fragment;
    }

    /**
     * The cast means a value of any other type throws ClassCastException here instead of reaching
     * the fragment.
     */
    @Override
    public final void accept(Object obj) {
        WarehouseTransferOdoo11Fragment.$r8$lambda$QWuqHCv0tsiPDZKs1i55VZUu52g(this.fragment, (LoadingState) obj);
    }

    /**
     * Delegates to the interface default, so this handler runs first and the given consumer
     * second.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
