/*
 * Two-argument function holding one captured value; each apply passes that value, then t1 and t2,
 * to API._lambda$Case$5 and returns its result as is.
 */
package io.vavr;

import j$.util.function.BiFunction$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class API$$ExternalSyntheticLambda1 implements BiFunction {
    public final Object value;

    public API$$ExternalSyntheticLambda1(Object value) {
        this.value = value;
    }

    public BiFunction andThen(Function function) {
        return BiFunction$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1, Object t2) {
        return API._lambda$Case$5(value, t1, t2);
    }
}
