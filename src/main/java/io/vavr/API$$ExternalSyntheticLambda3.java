/*
 * One-argument function holding a captured value; apply forwards the value and then the argument
 * to API._lambda$Case$3, returning its result unchanged.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$$ExternalSyntheticLambda3 implements Function {
    /**
     * Set once by the constructor and passed on with no null check.
     */
    public final Object value;

    public API$$ExternalSyntheticLambda3(Object value) {
        this.value = value;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object o) {
        return API._lambda$Case$3(value, o);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
