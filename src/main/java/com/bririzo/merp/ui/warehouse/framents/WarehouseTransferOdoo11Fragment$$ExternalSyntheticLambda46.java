/*
 * One of two Consumers here that take PickingNoteUiData. This one forwards each value, with the
 * captured fragment, to its own static method on WarehouseTransferOdoo11Fragment, separate from
 * the other note consumer.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda46 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda46(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        // Any object that is not a PickingNoteUiData throws ClassCastException here before the
        // handler is called.
        WarehouseTransferOdoo11Fragment.$r8$lambda$gzjKyWuEKwwJd43plbFuaAAB9P0(this.f$0, (PickingNoteUiData) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
