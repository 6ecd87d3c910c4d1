/*
 * Lets PackagingInfoState values reach the fragment through a Consumer. It holds the fragment from
 * construction and forwards it, with each state, to a static method of
 * WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.PackagingInfoState;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda42 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda42(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        // The cast means a payload other than PackagingInfoState throws ClassCastException instead
        // of being forwarded.
        WarehouseTransferOdoo11Fragment.$r8$lambda$8j9qJeZR0Ktunt7KDzM_rNNjRYQ(this.f$0, (PackagingInfoState) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
