/*
 * Second Consumer of PickingNoteUiData. It passes each value and the fragment captured at
 * construction to another static method on WarehouseTransferOdoo11Fragment, so the two note
 * consumers can be wired to different sources.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.PickingNoteUiData;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda47 implements Consumer {
    public final /* synthetic */ WarehouseTransferOdoo11Fragment f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda47(WarehouseTransferOdoo11Fragment warehouseTransferOdoo11Fragment) {
        this.f$0 = warehouseTransferOdoo11Fragment;
    }

    @Override
    public final void accept(Object obj) {
        WarehouseTransferOdoo11Fragment.$r8$lambda$VPBU4xY5tPDynGfoHhE9ZRC0QNU(this.f$0, (PickingNoteUiData) obj);
    }

    /**
     * andThen follows the usual contract: this handler runs, then the given consumer receives the
     * same note data.
     */
    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
