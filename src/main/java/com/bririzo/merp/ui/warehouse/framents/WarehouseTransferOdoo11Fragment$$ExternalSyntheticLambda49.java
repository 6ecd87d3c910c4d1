/*
 * Consumer of TransferProductData that captures no state and passes each value to a static method
 * on WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.TransferProductData;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda49 implements Consumer {
    @Override
    public final /* synthetic */ void accept(Object obj) {
        // A non-TransferProductData argument fails the cast with ClassCastException.
        WarehouseTransferOdoo11Fragment._lambda$onViewCreated$23((TransferProductData) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
