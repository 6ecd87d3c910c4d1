/*
 * Exposes a fragment handler as a Consumer of StartTransferEvent values. Each event, together with
 * the captured fragment, goes to a static method on WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.util.StartTransferEvent;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda22 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda22(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        // Casting to StartTransferEvent means any other payload fails with ClassCastException
        // before the handler runs.
        WarehouseTransferOdoo11Fragment.$r8$lambda$PelcIj70Xfrm2VXsspjI0xl4MVA(this.f$0, (StartTransferEvent) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
