/*
 * Binds a WarehouseTransferViewModel so that TeamModeSessionEnd values go straight to its
 * onTeamModeSessionEnd method. No fragment is involved, and the view model captured at
 * construction receives every event.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.teammode.domain.TeamModeSessionEnd;
import com.bririzo.merp.ui.warehouse.viewmodels.WarehouseTransferViewModel;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda54 implements Consumer {
    public final /* synthetic */ WarehouseTransferViewModel f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda54(WarehouseTransferViewModel warehouseTransferViewModel) {
        this.f$0 = warehouseTransferViewModel;
    }

    @Override
    public final void accept(Object obj) {
        // The cast means a payload that is not a TeamModeSessionEnd throws ClassCastException
        // before the view model is called.
        this.f$0.onTeamModeSessionEnd((TeamModeSessionEnd) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
