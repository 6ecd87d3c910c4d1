/*
 * Two-argument function holding a Supplier; apply forwards the supplier, t1 and t2 to
 * API._lambda$Case$4 without calling the supplier itself.
 */
package io.vavr;

import j$.util.function.BiFunction$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public final class API$$ExternalSyntheticLambda15 implements BiFunction {
    public final Supplier supplier;

    public API$$ExternalSyntheticLambda15(Supplier supplier) {
        this.supplier = supplier;
    }

    /**
     * Passes this object to BiFunction$_CC, so the composed function still goes through apply
     * below.
     */
    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1, Object t2) {
        return API._lambda$Case$4(supplier, t1, t2);
    }
}
