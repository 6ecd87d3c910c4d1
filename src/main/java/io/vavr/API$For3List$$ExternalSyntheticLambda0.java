/*
 * Function bound to an API.For3List instance, a Function3 and one value; apply calls
 * _lambda$yield$1$io_vavr_API$For3List on that instance, passing Function3, value and argument.
 */
package io.vavr;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class API$For3List$$ExternalSyntheticLambda0 implements Function {
    public final API.For3List receiver;
    public final Function3 function;
    public final Object value;

    public API$For3List$$ExternalSyntheticLambda0(API.For3List receiver, Function3 function, Object value) {
        this.receiver = receiver;
        this.function = function;
        // Set once; every apply passes this same value before its own argument.
        this.value = value;
    }

    @Override
    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object t1) {
        return receiver._lambda$yield$1$io_vavr_API$For3List(function, value, t1);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
