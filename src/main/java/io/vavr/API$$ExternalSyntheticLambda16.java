/*
 * One-argument function holding a Supplier; each apply forwards the supplier and the argument to
 * API._lambda$Case$2 and returns that result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;
import java.util.function.Supplier;

public final class API$$ExternalSyntheticLambda16 implements Function {
    public final Supplier supplier;

    public API$$ExternalSyntheticLambda16(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object o) {
        // The supplier is passed on unevaluated; get is never called in this class.
        return API._lambda$Case$2(supplier, o);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
