/*
 * Function closing over a BiFunction and a value; apply forwards function, value and argument to
 * the static API.For2Try._lambda$yield$0 and returns its result.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class API$For2Try$$ExternalSyntheticLambda0 implements Function {
    public final BiFunction function;
    public final Object value;

    public API$For2Try$$ExternalSyntheticLambda0(BiFunction function, Object value) {
        // Both fields are final and set only here, so every apply sees the same function and
        // value.
        this.function = function;
        this.value = value;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return API.For2Try._lambda$yield$0(function, value, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
