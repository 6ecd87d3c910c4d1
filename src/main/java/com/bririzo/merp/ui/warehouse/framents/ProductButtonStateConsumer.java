/*
 * Adapts WarehouseTransferOdoo11Fragment to a raw Consumer: each accepted ProductButtonState is
 * handed, together with the held fragment, to one static method of that fragment class.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.ProductButtonState;

import java.util.function.Consumer;

public final class ProductButtonStateConsumer implements Consumer {
    public final WarehouseTransferOdoo11Fragment fragment;

    public ProductButtonStateConsumer(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.fragment = warehouseTransferOdoo11Fragment;
    }

    /**
     * The cast means a value of any other type throws ClassCastException here instead of reaching
     * the fragment.
     */
    @Override
    public final void accept(Object obj) {
        WarehouseTransferOdoo11Fragment.$r8$lambda$MFiRMDnQlO_qzLJKkDfF1be6XjI(this.fragment, (ProductButtonState) obj);
    }

    /**
     * Delegates to the interface default, so this handler runs first and the given consumer
     * second.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
