/*
 * Consumer that connects SourcePackageButtonState updates to the fragment. Every update goes,
 * together with the fragment captured at construction, to a static method on
 * WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.SourcePackageButtonState;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda43 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda43(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        WarehouseTransferOdoo11Fragment.$r8$lambda$0ZJtdan6vqFb_vwHAx80BjV9zYQ(this.f$0, (SourcePackageButtonState) obj);
    }

    /**
     * Standard andThen ordering applies: this forwarder handles the state first, then the given
     * consumer receives it.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
