/*
 * Adapts WarehouseTransferOdoo11Fragment to a raw Consumer: each accepted
 * SourceLocationButtonState is handed, together with the held fragment, to one static method of
 * that fragment class.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.SourceLocationButtonState;

import java.util.function.Consumer;

public final class SourceLocationButtonStateConsumer implements Consumer {
    public final WarehouseTransferOdoo11Fragment fragment;

    public SourceLocationButtonStateConsumer(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.fragment = warehouseTransferOdoo11Fragment;
    }

    /**
     * The cast means a value of any other type throws ClassCastException here instead of reaching
     * the fragment.
     */
    @Override
    public final void accept(Object obj) {
        WarehouseTransferOdoo11Fragment.$r8$lambda$O3EOMRRN5KxyQWOv_J1Vcnu6Bb8(this.fragment, (SourceLocationButtonState) obj);
    }

    /**
     * Delegates to the interface default, so this handler runs first and the given consumer
     * second.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
