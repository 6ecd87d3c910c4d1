/*
 * One-argument function holding a value fixed at construction; apply passes that value and the
 * argument, in that order, to API._lambda$Case$1.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$$ExternalSyntheticLambda11 implements Function {
    public final Object value;

    public API$$ExternalSyntheticLambda11(Object value) {
        this.value = value;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object o) {
        return API._lambda$Case$1(value, o);
    }

    /**
     * Receives this object, so the composed function ends by calling apply above.
     */
    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
