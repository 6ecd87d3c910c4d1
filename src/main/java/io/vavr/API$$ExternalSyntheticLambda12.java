/*
 * One-argument function holding a Supplier; apply hands the supplier and the argument to
 * API._lambda$Case$0 and returns its result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;
import java.util.function.Supplier;

public final class API$$ExternalSyntheticLambda12 implements Function {
    public final Supplier supplier;

    public API$$ExternalSyntheticLambda12(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object o) {
        // The supplier is not invoked here; whether and when get is called is up to
        // API._lambda$Case$0.
        return API._lambda$Case$0(supplier, o);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
