/*
 * Acts as the Consumer through which DestinationLocationButtonState values reach the fragment.
 * Each value goes, with the fragment captured when this object was built, to a static method of
 * WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.DestinationLocationButtonState;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda35 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda35(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        // Any argument that is not a DestinationLocationButtonState throws ClassCastException here
        // instead of reaching the fragment.
        WarehouseTransferOdoo11Fragment.$r8$lambda$Lx_kxIf6lL4xg8gZRj5s9Aru7d8(this.f$0, (DestinationLocationButtonState) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
