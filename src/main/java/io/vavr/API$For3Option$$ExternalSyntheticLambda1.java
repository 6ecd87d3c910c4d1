/*
 * Function bound to an API.For3Option instance, a Function3 and one value; apply calls
 * _lambda$yield$1$io_vavr_API$For3Option on that instance with the Function3, the value and the
 * argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$For3Option$$ExternalSyntheticLambda1 implements Function {
    public final API.For3Option receiver;
    public final Function3 function;
    /**
     * Passed second, between the Function3 and t1, on each apply; there is no null check.
     */
    public final Object value;

    public API$For3Option$$ExternalSyntheticLambda1(API.For3Option receiver, Function3 function, Object value) {
        this.receiver = receiver;
        this.function = function;
        this.value = value;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return receiver._lambda$yield$1$io_vavr_API$For3Option(function, value, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
