/*
 * Function closing over a Function3 and two values; apply passes the Function3, value1, value2 and
 * the argument, in that order, to the static API.For3._lambda$yield$0.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$For3$$ExternalSyntheticLambda2 implements Function {
    public final Function3 function;
    public final Object value1;
    public final Object value2;

    public API$For3$$ExternalSyntheticLambda2(Function3 function, Object value1, Object value2) {
        this.function = function;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        // Order matters: swapping value1 and value2 would feed them to the helper in the wrong
        // parameter slots.
        return API.For3._lambda$yield$0(function, value1, value2, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
