/*
 * Turns a static check on WarehouseTransferOdoo11Fragment into a java.util.function.Predicate over
 * PackOperation items. The StockProductionLot is fixed when the predicate is built, and each test
 * call passes that lot along with the tested operation.
 */
package com.bririzo.merp.ui.warehouse.framents;

import com.bririzo.merp.ui.warehouse.model.PackOperation;
import com.bririzo.merp.ui.warehouse.model.StockProductionLot;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

public final /* synthetic */ class WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda107 implements Predicate {
    public final /* synthetic */ StockProductionLot f$0;

    public /* synthetic */ WarehouseTransferOdoo11Fragment$$ExternalSyntheticLambda107(StockProductionLot stockProductionLot) {
        this.f$0 = stockProductionLot;
    }

    /**
     * and, negate and or use the Predicate$_CC defaults, so combined predicates short-circuit the
     * standard way.
     */
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast makes any non-PackOperation element throw ClassCastException; the boolean comes
        // only from the fragment's static method.
        return WarehouseTransferOdoo11Fragment._lambda$applyLot$67(this.f$0, (PackOperation) obj);
    }
}
