/*
 * Consumer that carries DestinationPackageButtonState updates into the fragment. It passes the
 * fragment captured at construction, together with each update, to a static method of
 * WarehouseTransferOdoo11Fragment.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.DestinationPackageButtonState;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda37 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda37(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        // The cast rejects any non-DestinationPackageButtonState object with ClassCastException
        // before the static method is called.
        WarehouseTransferOdoo11Fragment.$r8$lambda$iZNr7wplTnD7y4VvcR2CEgK4AQY(this.f$0, (DestinationPackageButtonState) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
